/*
 * Builds the JSON request for a Wallet payment of one purchase, and the PaymentsClient that
 * submits it. paymentDataRequest starts from apiVersionJson and adds one card payment method,
 * transaction info, merchant info and shipping address rules. The card method comes from
 * cardPaymentMethod with tokenizationSpec attached by paymentMethodJson. The transaction info
 * carries the dollar string from formatAmount. The networks, auth methods and country codes come
 * from PaymentConstants, and the client is created against the Wallet test environment.
 */
package com.dravivia.doorbell.pay;

import android.app.Activity;
import android.os.Build;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestFactory {

    /**
     * Divisor that turns cents into dollars; 100.0 is exactly representable as a double, so the
     * value is exactly 100 with scale 0.
     */
    public static final BigDecimal HUNDRED = new BigDecimal(100.0);

    /**
     * Format a USD amount (cents) into dollars and cents.
     * <p>
     * Example:
     * input 1000 returns "10.00"
     * input 1237 returns "12.37"
     *
     * @param priceCents the amount in cents
     * @return the formatted string
     */
    public static String formatAmount(long priceCents) {
        // Dividing whole cents by 100 to scale 2 is always exact, so the rounding mode never
        // changes the digits and setScale only fixes two decimals; 0 gives "0.00" and -5 gives
        // "-0.05".
        return new BigDecimal(priceCents)
                .divide(HUNDRED, 2, RoundingMode.HALF_EVEN)
                .setScale(2, RoundingMode.HALF_EVEN)
                .toString();
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        // ENVIRONMENT_TEST points the client at the Wallet test environment rather than
        // production.
        Wallet.WalletOptions walletOptions =
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                        .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    private static JSONArray authMethodsArray() {
        // The JSONArray constructor copies each list element, so the shared constant list is not
        // exposed through the JSON.
        return new JSONArray(PaymentConstants.AUTH_METHODS);
    }

    private static JSONArray cardNetworksArray() {
        return new JSONArray(PaymentConstants.CARD_NETWORKS);
    }

    /**
     * Builds the CARD entry without its tokenizationSpecification; paymentMethodJson adds that
     * afterwards.
     */
    private static JSONObject cardPaymentMethod() throws JSONException {
        // Card
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        // parameters
        JSONObject cardParams = new JSONObject();
        cardParams.put("allowedAuthMethods", authMethodsArray());
        cardParams.put("allowedCardNetworks", cardNetworksArray());
        /*
        * Require the full billing address to be bundled in the PaymentData.*/
        cardParams.put("billingAddressRequired", true);

        // billing address parameters, to require full billing address
        JSONObject billingAddress = new JSONObject();
        billingAddress.put("format", "FULL");
        cardParams.put("billingAddressParameters", billingAddress);

        cardPaymentMethod.put("parameters", cardParams);
        return cardPaymentMethod;
    }

    /**
     * Every request object starts from this version header, so it must be built fresh for each
     * request rather than shared.
     */
    private static JSONObject apiVersionJson() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private static JSONObject paymentMethodJson() throws JSONException {
        // Each call builds a new card object, so adding the tokenization spec here never alters an
        // earlier request.
        JSONObject cardPaymentMethod = cardPaymentMethod();
        cardPaymentMethod.put("tokenizationSpecification", tokenizationSpec());
        return cardPaymentMethod;
    }

    private static JSONObject tokenizationSpec() throws JSONException {
        // Uses anonymous JSONObject subclasses whose initializer blocks run the puts; a
        // JSONException thrown there propagates out of this method.
        return new JSONObject(){{
            put("type", "PAYMENT_GATEWAY");
            put("parameters", new JSONObject(){{
                put("gateway", "ACME DEVICES CO");
                put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
            }});
        }};
    }

    private static JSONObject merchantInfoJson() throws JSONException {
        return new JSONObject().put("ACME DEVICES CO", "YOUR_GATEWAY_MERCHANT_ID");
    }

    public static Optional<JSONObject> paymentDataRequest(long priceCents)  {
        int apiVersion = Build.VERSION.SDK_INT;
        // Formatted before the try block, e.g. 1999 cents becomes "19.99" as totalPrice.
        String price = PaymentRequestFactory.formatAmount(priceCents);
        try {
            JSONObject paymentDataRequest = apiVersionJson();
            paymentDataRequest.put("allowedPaymentMethods",
                    new JSONArray().put(paymentMethodJson()));
            paymentDataRequest.put("transactionInfo", transactionInfo(price));
            paymentDataRequest.put("merchantInfo", merchantInfoJson());

            /**
             * If shipping address is desired
             */
            paymentDataRequest.put("shippingAddressRequired", true);
            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired", false);
            // Shipping addresses are limited to the countries in PaymentConstants.COUNTRY_CODES,
            // here US and GB.
            JSONArray allowedCountryCodes = new JSONArray(PaymentConstants.COUNTRY_CODES);
            shippingAddressParameters.put("allowedCountryCodes", allowedCountryCodes);
            paymentDataRequest.put("shippingAddressParameters", shippingAddressParameters);

           // On SDK_INT below 24 a successfully built request still falls through to return null,
           // so callers must null-check before touching the Optional.
           if(apiVersion >= 24){
               return Optional.of(paymentDataRequest);
           }
        } catch (JSONException e) {
            // A JSON failure yields Optional.empty only on API 24 and up; below that it also
            // returns null.
            if(apiVersion >= 24){
                return Optional.empty();
            }
        }
        // Optional is unavailable below API 24
        return null;
    }

    /**
     * Country and currency are fixed to US and USD, so priceCents is always treated as US cents
     * whatever the shipping country.
     */
    private static JSONObject transactionInfo(String price) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", price);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("countryCode", "US");
        transactionInfo.put("currencyCode", "USD");
        transactionInfo.put("checkoutOption", "COMPLETE_IMMEDIATE_PURCHASE");
        return transactionInfo;
    }
}

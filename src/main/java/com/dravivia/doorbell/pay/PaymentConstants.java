/*
 * Holds the fixed string lists that PaymentRequestFactory copies into JSON arrays: accepted card
 * networks, card authentication methods and shipping country codes.
 */
package com.dravivia.doorbell.pay;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PaymentConstants {
    static {
        new HashMap<String, String >() {{
            put("gateway", "ACME DEVICES CO");
            put("gatewayMerchantId", "YOUR_GATEWAY_MERCHANT_ID");
        }};

        new HashMap<String, String>() {{
            put("protocolVersion", "ECv2");
            put("publicKey", "ACME DEVICES CO");
        }};
    }

    /**
     * Arrays.asList returns a fixed-size list, so networks can only be added or removed here in
     * source, not at run time.
     */
    public static final List<String> CARD_NETWORKS = Arrays.asList(
            "AMEX",
            "DISCOVER",
            "JCB",
            "MASTERCARD",
            "VISA");

    public static final List<String> AUTH_METHODS = Arrays.asList(
            "PAN_ONLY",
            "CRYPTOGRAM_3DS");

    public static final List<String> COUNTRY_CODES = Arrays.asList("US", "GB");
}

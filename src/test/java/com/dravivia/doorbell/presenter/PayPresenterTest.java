/*
 * Exercises PayPresenter's handling of purchases and of the unconfirmed order it keeps in
 * preferences under CLIENT_UNCONFIRMED_ORDER. The billing client here never connects, so purchases
 * are pushed straight into the presenter's private PurchasesUpdatedListener by reflection. A
 * pending purchase must leave nothing stored, while a paid one reaches the stub server and stays
 * stored with orderStatus 2. The other test seeds an order with orderStatus 1 and opens the home
 * screen to get its presenter. It then calls retryUnconfirmedOrders by hand and expects the server
 * to hold the order.
 */
package com.dravivia.doorbell.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.pay.inapp.BillingInAppActivity;
import com.dravivia.doorbell.util.PrefsStore;
import com.dravivia.doorbell.widget.PaymentProgressDialog;
import com.ren68.rexing.stubs.Jobs;
import java.lang.reflect.Field;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order-state rules: only a paid purchase is confirmed; a confirmed one is kept until consumed. */
@RunWith(RobolectricTestRunner.class)
public class PayPresenterTest {
    /** Billing made to report a purchase, by this test alone (the store here answers unpaid). */
    private static void storeReports(PayPresenter presenter, String orderId, int jsonState) throws Exception {
        // The listener field is private, so it is read by reflection from the given presenter;
        // renaming the field breaks this helper.
        Field listener = PayPresenter.class.getDeclaredField("purchasesUpdatedListener");
        listener.setAccessible(true);
        // The Purchase is built from the JSON the billing library parses, with an empty signature.
        // The token is derived from the order id, and acknowledged is false.
        Purchase purchase = new Purchase(new JSONObject().put("orderId", orderId).put("packageName", "com.ren68.rexing")
                .put("productId", "cloud_7d_month").put("purchaseToken", "token-" + orderId)
                .put("purchaseState", jsonState).put("acknowledged", false).toString(), "");
        ((PurchasesUpdatedListener) listener.get(presenter)).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), List.of(purchase));
    }

    /**
     * Returns the stored unconfirmed-order JSON, or "" when none is kept.
     */
    private static String stored() {
        return PrefsStore.getPrefString(RuntimeEnvironment.getApplication(), "CLIENT_UNCONFIRMED_ORDER", "");
    }

    /** The order a purchase left unconfirmed is taken up when the home screen opens; sent once billing answers paid. */
    @Test
    public void homeScreenRetriesUnconfirmedOrder() throws Exception {
        Jobs.signedIn("retry18@t18.test");
        Jobs.device("retry18@t18.test", "RX18R00000A", "eken-t8");
        // The seeded order has orderStatus 1; once the server holds it, the stored record carries
        // 2.
        PrefsStore.putPrefString(RuntimeEnvironment.getApplication(), "CLIENT_UNCONFIRMED_ORDER", new JSONObject()
                .put("deviceSN", "RX18R00000A").put("orderID", "GPA.18-retry").put("purchaseToken", "token-retry")
                .put("packageName", "com.ren68.rexing").put("sku", "cloud_7d_month").put("orderStatus", 1).toString());
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        // The home screen's billing controller is private, and its presenter is the one the screen
        // created.
        Field billing = Devices.class.getDeclaredField("billing");
        billing.setAccessible(true);
        PayPresenter presenter = ((BillingController) billing.get(home)).getMBillingInAPPPresenter();
        // Runs pending main-thread work, so whatever the screen queued on opening has happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Jobs.order("GPA.18-retry")); // the store here answers unpaid: billing never connects

        presenter.retryUnconfirmedOrders(); // what billing's connection does first, by this test alone
        // Polls up to 10 s until the stored record shows orderStatus 2; the server must then hold
        // the order under this device's serial.
        Jobs.until(() -> stored().contains("\"orderStatus\":2"), 10000);
        assertEquals("RX18R00000A", Jobs.order("GPA.18-retry").getString("device_sn"));
        // Drops the command socket the home screen opened, so later tests start without it.
        CommandSocketClient.getInstance().disconnect();
    }

    @Test
    public void pendingPurchaseIsNotConfirmedPaidOneIsAndWaitsForConsume() throws Exception {
        Jobs.signedIn("order18@t18.test");
        Jobs.device("order18@t18.test", "RX18O00000A", "eken-t8");
        Device device = new Device();
        device.setSn("RX18O00000A");
        BillingInAppActivity screen = Robolectric.buildActivity(BillingInAppActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BillingInAppActivity.class).putExtra("DEVICE_EXTRA", device)).setup().get();
        // Waits for the screen's loading dialog to go before injecting purchases.
        Jobs.until(() -> !PaymentProgressDialog.isDialogShowing(), 10000);

        storeReports(screen.getPresenter(), "GPA.18-pending", 4); // 4: payment pending
        // Lets main-thread work from the pending purchase run first, so the empty store is final
        // and not merely not yet written.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", stored());

        storeReports(screen.getPresenter(), "GPA.18-paid", 1);
        // Confirmation finishes asynchronously, so the test polls up to 10 s.
        Jobs.until(() -> stored().contains("\"orderStatus\":2"), 10000);
        // confirmed on the server; billing, not connected, consumed nothing, so the order stays for a retry
        JSONObject kept = new JSONObject(stored());
        assertEquals("GPA.18-paid", kept.getString("orderID"));
        assertNotNull(Jobs.order("GPA.18-paid"));
        // The pending purchase never reached the server.
        assertNull(Jobs.order("GPA.18-pending"));
    }
}

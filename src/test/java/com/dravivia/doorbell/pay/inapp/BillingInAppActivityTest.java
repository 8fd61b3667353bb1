/*
 * Opens BillingInAppActivity against the stub servers and checks the current-plan panel and the
 * product list. One test reaches it from a device row on the home screen, the other opens it
 * directly with a Device extra. Jobs seeds the signed-in user, devices and cloud service, and
 * StubServers commands change what the servers return. The teardown resets the product list and
 * drops the command socket, so each test starts alike.
 */
package com.dravivia.doorbell.pay.inapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.widget.PaymentProgressDialog;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buying cloud storage: the plan the server reports; billing, with no Play store here, answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingInAppActivityTest {
    /**
     * Runs after every test. It ends the command socket connection and sets the stub back to
     * offering all products, since the second test turns them off.
     */
    @After
    public void offline() throws Exception {
        CommandSocketClient.getInstance().disconnect();
        StubServers.command("products all");
    }

    /**
     * Builds and starts the screen, then waits up to 10 s until the progress dialog is gone, so
     * the assertions see the loaded state.
     */
    private static BillingInAppActivity open(Intent intent) throws Exception {
        BillingInAppActivity screen = Robolectric.buildActivity(BillingInAppActivity.class, intent).setup().get();
        Jobs.until(() -> !PaymentProgressDialog.isDialogShowing(), 10000);
        return screen;
    }

    /**
     * The screen reads the device from the DEVICE_EXTRA extra; only the serial is set.
     */
    private static Intent forDevice(String sn) {
        Device device = new Device();
        device.setSn(sn);
        return new Intent(RuntimeEnvironment.getApplication(), BillingInAppActivity.class).putExtra("DEVICE_EXTRA", device);
    }

    @Test
    public void deviceRowOpensPlanAndUnpaidBillingOffersNothing() throws Exception {
        Jobs.signedIn("buy18@t18.test");
        Jobs.device("buy18@t18.test", "RX18B00000A", "eken-t8");
        Jobs.cloudService("RX18B00000A");
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        RecyclerView list = home.findViewById(R.id.devices_views);
        // The list fills asynchronously, so the tap waits up to 10 s for at least one row.
        Jobs.until(() -> list.getChildCount() >= 1, 10000);
        Jobs.tap(list.getChildAt(0).findViewById(R.id.purchase_cloud_btn_views));

        // The tap started BillingInAppActivity through the application, and the intent it used,
        // extras included, opens the screen here.
        BillingInAppActivity screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Purchased", ((TextView) screen.findViewById(R.id.current_sku_name_label)).getText().toString());
        assertEquals("30 days left", ((TextView) screen.findViewById(R.id.current_sku_remain_time)).getText().toString());
        // With billing giving no product details, the list of plans to buy stays empty.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycle_view_to_be_used)).getAdapter().getItemCount());
        Jobs.tap(screen.findViewById(R.id.btn_right));
        // Tapping the right button must leave every product without SkuDetails.
        assertEquals(0, screen.getPresenter().getInAppProducts().stream().filter(p -> p.getSkuDetails() != null).count());
    }

    @Test
    public void expiredPlanAndNoProductsOrFailedServiceInfoLeaveAUsableScreen() throws Exception {
        Jobs.signedIn("none18@t18.test");
        Jobs.device("none18@t18.test", "RX18N00000A", "eken-t8");
        // Sets cloud_7d_month as this device's plan, which the screen then shows as Expired.
        StubServers.command("service RX18N00000A cloud_7d_month 40");
        StubServers.command("products none");
        BillingInAppActivity screen = open(forDevice("RX18N00000A"));
        assertEquals("Expired", ((TextView) screen.findViewById(R.id.current_sku_name_label)).getText().toString());
        // The tap must not fail when there are no products to offer.
        Jobs.tap(screen.findViewById(R.id.btn_right));

        StubServers.command("products all");
        // Expiring the user's session makes the service-info request of the reopened screen fail,
        // and the current-plan panel is then hidden.
        StubServers.command("expire none18@t18.test");
        screen = open(forDevice("RX18N00000A"));
        assertEquals(View.GONE, screen.findViewById(R.id.top_view).getVisibility());
        Jobs.tap(screen.findViewById(R.id.btn_right));
    }
}

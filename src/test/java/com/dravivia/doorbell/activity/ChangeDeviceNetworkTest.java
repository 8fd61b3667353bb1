package com.dravivia.doorbell.activity;

import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.next;
import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.allowAll;
import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dravivia.doorbell.util.ApiClient;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Moving a doorbell to another Wi-Fi through the cloud: the command, then polling the result. */
@RunWith(RobolectricTestRunner.class)
public class ChangeDeviceNetworkTest {
    @After
    public void stop() {
        CommandSocketClient.getInstance().disconnect();
    }

    /** The app's clock runs ten times as fast as the device stand-in's, until the condition holds. */
    private static void fast(BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("timed out", step < 2000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Devices signedIn(String email, String sn) throws Exception {
        allowAll();
        Jobs.signedIn(email);
        Jobs.device(email, sn, "via-db-v5");
        Devices devices = Robolectric.buildActivity(Devices.class).setup().get();
        Jobs.until(() -> CommandSocketClient.loggedIn && DoorbellApplication.devices.stream()
                .anyMatch(d -> sn.equals(d.getUuid()) && d.getStatus() == 2), 10000);
        return devices;
    }

    private static void send(ChangeDeviceNetworkByRemote remote, String ssid, String password) throws Exception {
        ((EditText) remote.findViewById(R.id.input_wifi_w_name_et)).setText(ssid);
        ((EditText) remote.findViewById(R.id.input_wifi_w_psw_et)).setText(password);
        ShadowToast.reset();
        tap(remote.findViewById(R.id.input_wifi_next));
        fast(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void movesDeviceToAnotherWifi() throws Exception {
        Devices devices = signedIn("wifi14@example.com", "RXWIFI140001");
        RecyclerView list = devices.findViewById(R.id.devices_views);
        Jobs.until(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_more));
        tap(next(DeviceProperties.class).findViewById(R.id.network_rl));
        tap(next(ChangeDeviceNetwork.class).findViewById(R.id.change_by_remote_views));
        ChangeDeviceNetworkByRemote remote = next(ChangeDeviceNetworkByRemote.class);

        send(remote, "", "");
        assertEquals(remote.getString(R.string.add_wifi_name_empty), ShadowToast.getTextOfLatestToast());
        send(remote, "OfficeNet", "office99");
        assertEquals(remote.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(remote.isFinishing());
        assertEquals("OfficeNet", Jobs.device("wifi14@example.com", "RXWIFI140001", "").getString("ssid"));
    }


    /** The device cannot join: a wrong password (-8) or a network it does not find (-6); it stays put. */
    @Test
    public void failedJoinEndsPolling() throws Exception {
        signedIn("wifi14b@example.com", "RXWIFI140002");
        for (String[] tried : new String[][]{{"OfficeNet", "wrong", "Wrong password"}, {"Nowhere", "x", "AP not found"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDeviceNetworkByRemote.class)
                    .putExtra("UUID_EXTRA", "RXWIFI140002");
            ActivityController<ChangeDeviceNetworkByRemote> controller = Robolectric.buildActivity(ChangeDeviceNetworkByRemote.class, intent).setup();
            send(controller.get(), tried[0], tried[1]);
            assertEquals(tried[2], ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
        assertEquals("HomeWiFi", Jobs.device("wifi14b@example.com", "RXWIFI140002", "").getString("ssid"));
    }
}

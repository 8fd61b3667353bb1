/*
 * Tests moving a doorbell to another Wi-Fi in four ways: by a cloud command from the remote
 * screen, through the device's own hotspot with register-result polling, and from the network-info
 * screen with set-property, plus the failure codes that leave it on its old network. The signedIn
 * helper seeds an account with one device and waits until the command socket is logged in and that
 * serial is listed with status 2, which each test needs before it acts. send fills both fields,
 * resets toasts and taps Next, then uses fast to push the main looper's clock until a toast
 * appears.
 */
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
        // Disconnects the shared socket singleton after each test so no login carries into the
        // next.
        CommandSocketClient.getInstance().disconnect();
    }

    /** The app's clock runs ten times as fast as the device stand-in's, until the condition holds. */
    private static void fast(BooleanSupplier condition) throws InterruptedException {
        // Each step sleeps 10 ms of real time but advances the main looper by 100 ms, so delayed
        // posts such as poll intervals arrive ten times sooner. The assertion fails after 2000
        // steps, about 20 s real and 200 s of looper time.
        for (int step = 0; !condition.getAsBoolean(); step++) {
            assertTrue("timed out", step < 2000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Devices signedIn(String email, String sn) throws Exception {
        allowAll();
        Jobs.signedIn(email);
        // The device is created on the account with model via-db-v5 before the list screen is
        // built.
        Jobs.device(email, sn, "via-db-v5");
        Devices devices = Robolectric.buildActivity(Devices.class).setup().get();
        // Both the socket login and status 2 for this serial are required before the tests tap
        // anything on the device.
        Jobs.until(() -> CommandSocketClient.loggedIn && DoorbellApplication.devices.stream()
                .anyMatch(d -> sn.equals(d.getUuid()) && d.getStatus() == 2), 10000);
        return devices;
    }

    private static void send(ChangeDeviceNetworkByRemote remote, String ssid, String password) throws Exception {
        ((EditText) remote.findViewById(R.id.input_wifi_w_name_et)).setText(ssid);
        ((EditText) remote.findViewById(R.id.input_wifi_w_psw_et)).setText(password);
        // Reset first, so the wait below only sees a toast from this tap and not one left from an
        // earlier send.
        ShadowToast.reset();
        tap(remote.findViewById(R.id.input_wifi_next));
        fast(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void movesDeviceToAnotherWifi() throws Exception {
        Devices devices = signedIn("wifi14@example.com", "RXWIFI140001");
        RecyclerView list = devices.findViewById(R.id.devices_views);
        // The first row must be laid out before its more button can be tapped.
        Jobs.until(() -> list.findViewHolderForAdapterPosition(0) != null, 10000);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_more));
        tap(next(DeviceProperties.class).findViewById(R.id.network_rl));
        tap(next(ChangeDeviceNetwork.class).findViewById(R.id.change_by_remote_views));
        ChangeDeviceNetworkByRemote remote = next(ChangeDeviceNetworkByRemote.class);

        // With both fields empty, the screen refuses with the empty-name toast and stays open.
        send(remote, "", "");
        assertEquals(remote.getString(R.string.add_wifi_name_empty), ShadowToast.getTextOfLatestToast());
        send(remote, "OfficeNet", "office99");
        assertEquals(remote.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(remote.isFinishing());
        // The record Jobs.device returns for this serial now holds the new ssid.
        assertEquals("OfficeNet", Jobs.device("wifi14@example.com", "RXWIFI140001", "").getString("ssid"));
    }


    /** Through the device's own hotspot: its network list, set-wifi, then the register result (failed, then done). */
    @Test
    public void movesDeviceThroughItsHotspot() throws Exception {
        // Points the hotspot calls at the local port before the flow starts.
        ApiClient.DEVICE_AP_HOST = "127.0.0.1";
        ApiClient.DEVICE_AP_PORT = Jobs.hotspotPort();
        signedIn("wifi14c@example.com", "RXWIFI140003");
        // Starts at the open-Wi-Fi screen in change-Wi-Fi mode for this serial, rather than from
        // the device list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceOpenWiFi.class)
                .putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromChangeWifiKey)
                .putExtra("UUID_EXTRA", "RXWIFI140003");
        tap(Robolectric.buildActivity(AddDeviceOpenWiFi.class, intent).setup().get().findViewById(R.id.open_wifi_next));
        AddDeviceLEDBlinking led = next(AddDeviceLEDBlinking.class);
        // Two rounds run from the same blinking screen: a wrong password must end in the fail
        // tips, then the right one in success. Each pair holds the password and the name of the
        // string expected in the wait text.
        for (String[] tried : new String[][]{{"wrong", "add_device_input_wifi_fail_tips"}, {"office99", "add_device_input_wifi_success"}}) {
            tap(led.findViewById(R.id.blinking_yes));
            tap(next(AddDeviceConnectWiFi.class).findViewById(R.id.connect_wifi_next));
            AddDeviceInputWiFiInfo input = next(AddDeviceInputWiFiInfo.class);
            RecyclerView networks = input.findViewById(R.id.wifi_list);
            Jobs.until(() -> networks.getAdapter().getItemCount() == 2 && networks.findViewHolderForAdapterPosition(1) != null, 10000);
            tap(networks.findViewHolderForAdapterPosition(1).itemView);
            assertEquals("OfficeNet", ((EditText) input.findViewById(R.id.input_wifi_w_name_et)).getText().toString());
            ((EditText) input.findViewById(R.id.input_wifi_w_psw_et)).setText(tried[0]);
            tap(input.findViewById(R.id.input_wifi_next));
            // The pair stores a resource name, not an id, so it is resolved by name at run time.
            String expected = input.getString(input.getResources().getIdentifier(tried[1], "string", input.getPackageName()));
            TextView wait = input.findViewById(R.id.wait_text);
            Jobs.until(() -> expected.equals(wait.getText().toString()), 20000);
            if (tried[0].equals("wrong")) {
                assertEquals("The device could not register (-8)", ShadowToast.getTextOfLatestToast()); // the server's word
                // the help screen's try-again closes the flow down to the blinking-light question
                tap(next(AddDeviceFailReason.class).findViewById(R.id.input_wifi_next));
                // A failure closes this input screen, so the next round reaches a fresh one from
                // the blinking screen.
                assertTrue(input.isFinishing());
            }
        }
        // Only the second round's password moved the device.
        assertEquals("OfficeNet", Jobs.device("wifi14c@example.com", "RXWIFI140003", "").getString("ssid"));
        Jobs.until(led::isFinishing, 10000); // done: the whole flow closes
    }

    /** From the device page's Wi-Fi row to its network screen, and there its Wi-Fi name and password (set-property). */
    @Test
    public void setsWifiFromNetworkInfo() throws Exception {
        signedIn("wifi14d@example.com", "RXWIFI140004");
        // Main is opened as from live view, with the device as the account's list has it.
        Main main = DevicePropertiesTest.open(Main.class, DevicePropertiesTest.listed("wifi14d@example.com", "RXWIFI140004"));
        tap(main.findViewById(R.id.net_info_wifi_name_value));
        tap(next(DeviceNetInfo.class).findViewById(R.id.net_info_wifi_name_value));
        SettingNetwork setting = next(SettingNetwork.class);
        // The wrong password goes first, then the right one, on the same screen, which the wrong
        // one must leave open.
        for (String password : new String[]{"wrong", "office99"}) {
            ((EditText) setting.findViewById(R.id.input_wifi_w_name_et)).setText("OfficeNet");
            ((EditText) setting.findViewById(R.id.input_wifi_w_psw_et)).setText(password);
            // Reset so the wait sees this save's toast.
            ShadowToast.reset();
            tap(setting.findViewById(R.id.btn_right));
            Jobs.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
            // a wrong password leaves the device where it is, and the screen open
            assertEquals(password.equals("wrong") ? "HomeWiFi" : "OfficeNet", Jobs.device("wifi14d@example.com", "RXWIFI140004", "").getString("ssid"));
            // The screen closes only after the right password.
            assertEquals(!password.equals("wrong"), setting.isFinishing());
        }
    }

    /** The device cannot join: a wrong password (-8) or a network it does not find (-6); it stays put. */
    @Test
    public void failedJoinEndsPolling() throws Exception {
        signedIn("wifi14b@example.com", "RXWIFI140002");
        // Each case holds the ssid, the password and the toast text expected.
        for (String[] tried : new String[][]{{"OfficeNet", "wrong", "Wrong password"}, {"Nowhere", "x", "AP not found"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeDeviceNetworkByRemote.class)
                    .putExtra("UUID_EXTRA", "RXWIFI140002");
            // A fresh screen is built for each case, since a failure finishes it.
            ActivityController<ChangeDeviceNetworkByRemote> controller = Robolectric.buildActivity(ChangeDeviceNetworkByRemote.class, intent).setup();
            send(controller.get(), tried[0], tried[1]);
            assertEquals(tried[2], ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
            // Taken through pause, stop and destroy so the finished screen is gone before the next
            // case builds its own.
            controller.pause().stop().destroy();
        }
        // After both failures the ssid is still the one the device was seeded with.
        assertEquals("HomeWiFi", Jobs.device("wifi14b@example.com", "RXWIFI140002", "").getString("ssid"));
    }
}

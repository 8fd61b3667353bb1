/*
 * Drives the hotspot-mode add flow under Robolectric. One test walks each screen from the device
 * list to the Wi-Fi input screen, checks the empty-name toast, picks a scanned network, and waits
 * for success and for the new device on the account. The other test opens the input screen
 * directly and drives the register-result polling. Before each test the hotspot address points at
 * the local host and the port Jobs reports. After each test the command socket is disconnected and
 * the main looper drained.
 */
package com.dravivia.doorbell.activity;

import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.allowAll;
import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.next;
import static com.dravivia.doorbell.activity.AddDeviceByQrCodeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Adding a doorbell in hotspot mode: the app joins the doorbell's hotspot and hands it the Wi-Fi (register-wifi). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceInputWiFiInfoTest {
    @Before
    public void hotspot() {
        // the doorbell's hotspot is the stand-in's, whatever port base this run has
        ApiClient.DEVICE_AP_HOST = "127.0.0.1";
        // Both statics are set before any activity is built, so the screens reach the local
        // hotspot. The port is read for each run rather than fixed.
        ApiClient.DEVICE_AP_PORT = Jobs.hotspotPort();
    }

    @After
    public void stop() {
        CommandSocketClient.getInstance().disconnect();
        // Runs any main-looper tasks queued by the disconnect, so they do not fire during the next
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsDoorbellInHotspotMode() throws Exception {
        String email = "ap14@example.com";
        allowAll();
        Jobs.signedIn(email);
        Devices devices = Robolectric.buildActivity(Devices.class).setup().get();
        tap(devices.findViewById(R.id.devices_add_float_btn));
        tap(devices.findViewById(R.id.devices_add_v_add));
        tap(next(AddDeviceList.class).findViewById(R.id.add_device_doorbell_1));
        tap(next(AddDeviceOpenWiFi.class).findViewById(R.id.open_wifi_next));
        tap(next(AddDeviceLEDBlinking.class).findViewById(R.id.blinking_yes));
        tap(next(AddDeviceConnectWiFi.class).findViewById(R.id.connect_wifi_next));
        AddDeviceInputWiFiInfo input = next(AddDeviceInputWiFiInfo.class);

        // the networks the doorbell sees, from its hotspot
        RecyclerView networks = input.findViewById(R.id.wifi_list);
        // Waits for two scanned networks and for position 1 to be laid out. The tap on position 1
        // below needs its view holder, not just the adapter count.
        Jobs.until(() -> networks.getAdapter().getItemCount() == 2 && networks.findViewHolderForAdapterPosition(1) != null, 10000);
        ((EditText) input.findViewById(R.id.input_wifi_d_name_et)).setText("");
        // With the device name empty, Next must refuse with the info toast before any network is
        // chosen.
        tap(input.findViewById(R.id.input_wifi_next));
        assertEquals(input.getString(R.string.add_device_input_wifi_toast_info), ShadowToast.getTextOfLatestToast());

        ((EditText) input.findViewById(R.id.input_wifi_d_name_et)).setText("Garage");
        // Picking the second row must fill the Wi-Fi name field, here with OfficeNet.
        tap(networks.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("OfficeNet", ((EditText) input.findViewById(R.id.input_wifi_w_name_et)).getText().toString());
        ((EditText) input.findViewById(R.id.input_wifi_w_psw_et)).setText("office99");
        tap(input.findViewById(R.id.input_wifi_next));
        TextView wait = input.findViewById(R.id.wait_text);
        Jobs.until(() -> input.getString(R.string.add_device_input_wifi_success).equals(wait.getText().toString()), 20000);
        // The account must end with exactly one device, named as typed, so register-wifi reached
        // the account's record.
        JSONArray owned = Jobs.devicesOf(email);
        assertEquals(1, owned.length());
        assertEquals("Garage", owned.getJSONObject(0).getString("name"));
        // After success the screen finishes itself within ten seconds.
        Jobs.until(input::isFinishing, 10000);
    }

    /** The register result while the device is still on its way: 99 asks again later; 0 then ends in success. */
    @Test
    public void pollsRegisterResultWhilePending() throws Exception {
        Jobs.signedIn("poll14@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceInputWiFiInfo.class)
                .putExtra(DoorbellApplication.apModeFromTypeKey, DoorbellApplication.apModeFromRegisterKey);
        // Built directly with the register extra, skipping the earlier screens.
        AddDeviceInputWiFiInfo input = Robolectric.buildActivity(AddDeviceInputWiFiInfo.class, intent).setup().get();
        // Cleared so the log search below only sees lines from this poll.
        ShadowLog.clear();
        input.uiHandler.sendEmptyMessage(16); // the doorbell took the Wi-Fi: the app asks the cloud how it went
        // Each register-result reply is logged under this tag; a resultCode of 99 means the result
        // is still pending and will be asked again.
        Jobs.until(() -> ShadowLog.getLogsForTag("AddDeviceInputWifi:").stream()
                .anyMatch(l -> l.msg.contains("\"resultCode\":99")), 20000);
        TextView wait = input.findViewById(R.id.wait_text);
        // While pending, the wait text is the first tip filled with 45, not the success text.
        assertEquals(String.format(input.getString(R.string.add_device_input_wifi_wait_tips_1), "45"), wait.getText().toString());

        // Only now is a result of 0 recorded for the activity's rCode, so the next poll after the
        // 99 sees it and shows success.
        Jobs.registerResult(input.rCode, 0, "RXPOLL140001");
        Jobs.until(() -> input.getString(R.string.add_device_input_wifi_success).equals(wait.getText().toString()), 20000);
    }
}

/*
 * Checks device settings screens opened as from live view. It covers the ring switch and SD format
 * on DeviceProperties, a shared guest removing a device, motion and Back on Main, SD size shown
 * with a decimal comma, switches read from notify_mode bits, and the battery label with its
 * low-battery dialog. listed and open are static helpers that DeviceSettingsTest also imports.
 * listed turns the account's list entry into a Device, and open starts a screen with it and the
 * live-view origin. Tests either change the JSONObject Jobs.device returns and reopen a screen, or
 * wait for the app's commands to change it.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.DeviceStore;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A device's settings from the list ("more", DeviceProperties) and from live view (Main). */
@RunWith(RobolectricTestRunner.class)
public class DevicePropertiesTest {
    @After
    public void offline() {
        // Stops the device timer and the socket so no periodic work from one test runs into the
        // next.
        DoorbellApplication.stopDeviceTimer();
        CommandSocketClient.getInstance().disconnect();
    }

    /** The device as the user's list has it. */
    static Device listed(String user, String sn) throws Exception {
        // Linear search by serial; a serial not on the list fails the test with the serial as the
        // message.
        JSONArray list = Jobs.devicesOf(user);
        for (int i = 0; i < list.length(); i++) {
            if (sn.equals(list.getJSONObject(i).getString("sn"))) {
                return Device.fromJson(list.getJSONObject(i));
            }
        }
        throw new AssertionError(sn);
    }

    static <T extends Activity> T open(Class<T> screen, Device device) {
        // Each screen opened here gets the live-view origin, which the Main back test relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DEVICE_EXTRA", device)
                .putExtra("ACTION_FROM_WHERE", "ACTION_FROM_LIVE_VIEW");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Presses the positive button of the latest alert dialog, so it must follow the tap that
     * opened one.
     */
    static void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void ownerTurnsRingOffAndFormatsCard() throws Exception {
        Jobs.signedIn("props12@t12.test");
        // Starts with a free size of 100, which the format must bring up to sd_size.
        JSONObject bell = Jobs.device("props12@t12.test", "RX12P000001", "via-db-v5").put("sd_free_size", 100);
        Jobs.commandOnline();
        DeviceProperties screen = open(DeviceProperties.class, listed("props12@t12.test", "RX12P000001"));
        TextView firmware = screen.findViewById(R.id.pro_firmware_value);
        // A filled-in firmware label shows the screen has the device's state.
        Jobs.until(() -> "3.3.1".equals(firmware.getText().toString()), 5000);

        Jobs.tap(screen.findViewById(R.id.main_notify));
        // Turning the ring switch off must leave notify_mode 2, motion only, matching the bit rule
        // notificationBits checks.
        Jobs.until(() -> bell.optInt("notify_mode") == 2, 5000);

        Jobs.tap(screen.findViewById(R.id.pro_format_sdcard_views));
        confirm();
        Jobs.until(() -> screen.getString(R.string.param_format_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After formatting, the free size equals the total size.
        assertEquals(bell.getInt("sd_size"), bell.getInt("sd_free_size"));
    }

    @Test
    public void sharedDeviceRemovedFromOwnList() throws Exception {
        Jobs.signedIn("guest12@t12.test");
        JSONObject bell = Jobs.device("host12@t12.test", "RX12P000002", "via-db-v5");
        // Shares the host's device with the guest, so the guest's list holds it without owning it.
        StubServers.command("share RX12P000002 guest12@t12.test");
        DeviceProperties screen = open(DeviceProperties.class, listed("guest12@t12.test", "RX12P000002"));
        Jobs.tap(screen.findViewById(R.id.btn_right));
        confirm();
        Jobs.until(screen::isFinishing, 5000);
        // Removal from the guest's side drops only the guest's share entry.
        assertFalse(bell.getJSONObject("shares").has("guest12@t12.test"));
    }

    @Test
    public void mainFromLiveViewSetsMotionAndGoesBack() throws Exception {
        Jobs.signedIn("main12@t12.test");
        JSONObject bell = Jobs.device("main12@t12.test", "RX12M000001", "eken-aston");
        Main screen = open(Main.class, listed("main12@t12.test", "RX12M000001"));
        Jobs.tap(screen.findViewById(R.id.main_notify_motion));
        // Ending at 1, ring only, shows the motion bit was cleared.
        Jobs.until(() -> bell.optInt("notify_mode") == 1, 5000);

        Jobs.tap(screen.findViewById(R.id.btn_left));
        // From live view, Back starts the live-view screen and finishes this one.
        assertEquals(LiveViewForAMBADevice.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** On a phone set to German (decimal comma), a tap on the device page's SD card row shows the free space. */
    @Test
    public void sdCardRowWithDecimalComma() throws Exception {
        Jobs.signedIn("card12ta@t12.test");
        Jobs.device("card12ta@t12.test", "RX12TA00001", "via-db-v5");
        // Built only so the list requests device state; the controller is not kept.
        Robolectric.buildActivity(Devices.class).setup(); // the list asks its doorbells for their state, the SD card's included
        // Main is opened only once the stored state has an SD total.
        Jobs.until(() -> DeviceStore.loadDeviceState(RuntimeEnvironment.getApplication(), "RX12TA00001").getSdTotal() > 0, 10000);
        Locale before = Locale.getDefault();
        // Set after the list has loaded, and restored in finally so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Main screen = open(Main.class, listed("card12ta@t12.test", "RX12TA00001"));
            Jobs.tap(screen.findViewById(R.id.main_sd_card_value));
            // The German locale formats the size with a decimal comma and two decimals.
            assertEquals("19,53GB", ((TextView) screen.findViewById(R.id.main_sd_card_value)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The switches read the notification bits: 1 ring, 2 motion, 3 and 255 both. */
    @Test
    public void notificationBits() throws Exception {
        // Each row is notify_mode, expected ring switch and expected motion switch. 255 shows that
        // the higher bits do not clear either switch.
        int[][] cases = {{1, 1, 0}, {2, 0, 1}, {3, 1, 1}, {255, 1, 1}, {0, 0, 0}};
        for (int[] c : cases) {
            // Built from JSON with no account or socket, so only the bit reading is tested.
            Device device = Device.fromJson(new JSONObject().put("sn", "RX12N" + c[0]).put("model", "via-db-v5")
                    .put("owner", 1).put("state", 2).put("notify_mode", c[0]));
            DeviceProperties screen = open(DeviceProperties.class, device);
            assertEquals("ring " + c[0], c[1] == 1, ((Switch) screen.findViewById(R.id.main_notify)).isChecked());
            assertEquals("motion " + c[0], c[2] == 1, ((Switch) screen.findViewById(R.id.main_notify_motion)).isChecked());
        }
    }

    /** The battery's low byte is the percentage (capped at 100); under 20% the low-battery dialog opens. */
    @Test
    public void batteryLevel() throws Exception {
        Jobs.signedIn("power12@t12.test");
        // 200 is above 100 and must show as 100%.
        JSONObject bell = Jobs.device("power12@t12.test", "RX12B000001", "via-db-v5").put("battery_level", 200);
        DeviceProperties full = open(DeviceProperties.class, listed("power12@t12.test", "RX12B000001"));
        TextView level = full.findViewById(R.id.top_views_battery_value);
        Jobs.until(() -> "100%".equals(level.getText().toString()), 5000);
        // No dialog shows at 100%.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // The record is changed and a new screen opened, so the new level is read.
        bell.put("battery_level", 15);
        DeviceProperties low = open(DeviceProperties.class, listed("power12@t12.test", "RX12B000001"));
        TextView lowLevel = low.findViewById(R.id.top_views_battery_value);
        Jobs.until(() -> "15%".equals(lowLevel.getText().toString()), 5000);
        // 15 is under 20, so the low-battery dialog shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

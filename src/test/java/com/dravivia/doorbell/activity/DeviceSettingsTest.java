/*
 * Exercises the screens reached from a device's settings: rename, delete with a reason, time-zone
 * search, ring volume, fill light, firmware upgrade, and sort plus manage. Most tests seed an
 * owned device with owned, open a screen on it, act, then wait with Jobs.until for the JSONObject
 * from Jobs.device to change. toasted checks the latest toast against a string resource. Tests
 * that talk to the device first call Jobs.commandOnline. After each test the device timer is
 * stopped and the socket disconnected.
 */
package com.dravivia.doorbell.activity;

import static com.dravivia.doorbell.activity.DevicePropertiesTest.listed;
import static com.dravivia.doorbell.activity.DevicePropertiesTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.util.ArrayList;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens a device's settings open: name, removal, time zone, volume, night light, firmware, order, manage. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    @After
    public void offline() {
        DoorbellApplication.stopDeviceTimer();
        CommandSocketClient.getInstance().disconnect();
    }

    /**
     * Signs in, seeds the device and returns it as the list holds it. Tests that need the record
     * call Jobs.device themselves first with the same serial.
     */
    private static Device owned(String email, String sn, String model) throws Exception {
        Jobs.signedIn(email);
        Jobs.device(email, sn, model);
        return listed(email, sn);
    }

    private static boolean toasted(int text) {
        // False while no toast has been shown, since the latest toast text is then null.
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameIgnoresBlankName() throws Exception {
        JSONObject bell = Jobs.device("rename12@t12.test", "RX12S000001", "via-db-v5");
        RenameDevice screen = open(RenameDevice.class, owned("rename12@t12.test", "RX12S000001", "via-db-v5"));
        EditText name = screen.findViewById(R.id.transfer_email_et);
        // A name of only spaces must not rename: 300 ms later the screen is still open.
        name.setText("  ");
        Jobs.tap(screen.findViewById(R.id.transfer_btn));
        Jobs.pass(300);
        assertFalse(screen.isFinishing());
        name.setText("Front door");
        Jobs.tap(screen.findViewById(R.id.transfer_btn));
        // The typed name reaches the device record.
        Jobs.until(() -> "Front door".equals(bell.optString("name")), 5000);
    }

    @Test
    public void ownerDeletesWithReason() throws Exception {
        DeleteDeviceActivity screen = open(DeleteDeviceActivity.class, owned("delete12@t12.test", "RX12S000002", "via-db-v5"));
        Jobs.tap(screen.findViewById(R.id.reason_2));
        Jobs.tap(screen.findViewById(R.id.btn_right));
        // Jobs.devicesOf throws a checked exception, so the lambda wraps it. The wait ends when
        // the account has no devices.
        Jobs.until(() -> {
            try {
                return Jobs.devicesOf("delete12@t12.test").length() == 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
    }

    @Test
    public void timeZoneSearchedAndSaved() throws Exception {
        JSONObject bell = Jobs.device("zone12@t12.test", "RX12S000003", "via-db-v5");
        SettingDeviceTimeZone screen = open(SettingDeviceTimeZone.class, owned("zone12@t12.test", "RX12S000003", "via-db-v5"));
        Jobs.tap(screen.findViewById(R.id.btn));
        // Searching with an empty field shows this toast instead of a list.
        assertEquals("请输入时区", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edit_text)).setText("Tokyo");
        Jobs.tap(screen.findViewById(R.id.btn));
        RecyclerView list = screen.findViewById(R.id.time_zone_list);
        // Tokyo narrows the list to one zone, whose row is then picked and saved.
        Jobs.until(() -> list.getChildCount() == 1, 2000);
        Jobs.tap(list.getChildAt(0));
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.until(() -> "Asia/Tokyo".equals(bell.optString("timezone")), 5000);
    }

    /** A volume change is confirmed once, though the device answers both set-property and save-property. */
    @Test
    public void ringVolumeConfirmedOnce() throws Exception {
        JSONObject bell = Jobs.device("volume12@t12.test", "RX12S000004", "via-db-v5");
        Device device = owned("volume12@t12.test", "RX12S000004", "via-db-v5");
        Jobs.commandOnline();
        DoorbellApplication.devices.add(device);
        SettingDeviceVolume screen = open(SettingDeviceVolume.class, device);
        SeekBar slider = screen.findViewById(R.id.detection_value_sb);
        slider.setProgress(8);
        // setProgress alone does not call onStopTrackingTouch, so it is called by hand, as a
        // finished drag would.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.until(() -> bell.optInt("ring_volume") == 8 && toasted(R.string.device_set_success), 5000);
        // Waits 1.5 s more so a toast for a second reply would have time to show; only one may be
        // counted.
        Jobs.pass(1500);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The level saved is shown again when the screen reopens (it was kept as the ring volume). */
    @Test
    public void fillLightSavedAndShownAgain() throws Exception {
        JSONObject bell = Jobs.device("light12@t12.test", "RX12S000005", "via-db-v5");
        Jobs.signedIn("light12@t12.test");
        Jobs.commandOnline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingFillLight.class).putExtra("UUID_EXTRA", "RX12S000005");
        SettingFillLight screen = Robolectric.buildActivity(SettingFillLight.class, intent).setup().get();
        // Switch on, then level 3, which the record stores as 75.
        Jobs.tap(screen.findViewById(R.id.led_mode_switch));
        Jobs.tap(screen.findViewById(R.id.led_mode_level_3));
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.until(() -> bell.optInt("led_mode") == 75 && toasted(R.string.device_set_success), 5000);
        // A second instance with the same intent must show level 3 as selected.
        SettingFillLight again = Robolectric.buildActivity(SettingFillLight.class, intent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.led_mode_level_3_img).getVisibility());
    }

    /** The light switched off and on again, no row picked: Save keeps the level still marked (50), not off. */
    @Test
    public void fillLightSwitchedOffAndOnKeepsLevel() throws Exception {
        JSONObject bell = Jobs.device("relight12ta@t12.test", "RX12TA00002", "via-db-v5");
        Jobs.signedIn("relight12ta@t12.test");
        Jobs.commandOnline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingFillLight.class).putExtra("UUID_EXTRA", "RX12TA00002");
        SettingFillLight screen = Robolectric.buildActivity(SettingFillLight.class, intent).setup().get();
        Jobs.tap(screen.findViewById(R.id.led_mode_switch));
        // Level 2 is stored as 50.
        Jobs.tap(screen.findViewById(R.id.led_mode_level_2));
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.until(() -> bell.optInt("led_mode") == 50 && toasted(R.string.device_set_success), 5000);
        ShadowToast.reset();
        Jobs.tap(screen.findViewById(R.id.led_mode_switch)); // off
        Jobs.tap(screen.findViewById(R.id.led_mode_switch)); // on again
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.until(() -> toasted(R.string.device_set_success), 5000);
        // Still 50, not the off value.
        assertEquals(50, bell.optInt("led_mode"));
    }

    @Test
    public void firmwareUpgradedWithProgress() throws Exception {
        JSONObject bell = Jobs.device("ota12@t12.test", "RX12S000006", "via-db-v5");
        Device device = owned("ota12@t12.test", "RX12S000006", "via-db-v5");
        // An offer for firmware 3.5.0 and MCU 1.2.0, whose download URL is passed to the screen.
        JSONObject offer = Jobs.upgradeOffer("RX12S000006", "3.5.0", "1.2.0");
        Jobs.commandOnline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTAUpgrade.class).putExtra("DEVICE_EXTRA", device)
                .putExtra("MCU_VER_EXTRA", "1.2.0").putExtra("FIRMWARE_VER_EXTRA", "3.5.0")
                .putExtra("DOWNLOAD_URL_EXTRA", offer.getString("download_url")).putExtra("extra_upgrade_state", false);
        OTAUpgrade screen = Robolectric.buildActivity(OTAUpgrade.class, intent).setup().get();
        // another doorbell's failed upgrade, as the command socket passes it on, is not this one's
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DoorbellApplication.upgradeProgressAction)
                .putExtra("err_no", -1).putExtra("udid", "RX12S000009"));
        // Waits for the complete panel, then checks the status is not install-failed, so the other
        // serial's error broadcast was ignored.
        Jobs.until(() -> screen.findViewById(R.id.ota_upgrade_complete_views).getVisibility() == View.VISIBLE, 20000);
        assertNotEquals(screen.getString(R.string.ota_install_failed), ((TextView) screen.findViewById(R.id.ota_upgrade_status_top)).getText().toString());
        // The record's firmware version moved to the offered one.
        assertEquals("3.5.0", bell.getString("firmware_ver"));
        TextView shown = open(DeviceProperties.class, device).findViewById(R.id.pro_firmware_value); // as the restarted device reports
        Jobs.until(() -> "3.5.0".contentEquals(shown.getText()), 5000);
    }

    @Test
    public void sortSavedAndManageOpensItsScreens() throws Exception {
        Device first = owned("sort12@t12.test", "RX12S000007", "via-db-v5");
        Device second = owned("sort12@t12.test", "RX12S000008", "via-db-v5");
        // The list is handed over in reverse, second device first, so saving must put RX12S000008
        // at position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortDevicesActivity.class)
                .putParcelableArrayListExtra(DoorbellApplication.intentDevicesAction, new ArrayList<>(Arrays.asList(second, first)));
        SortDevicesActivity sort = Robolectric.buildActivity(SortDevicesActivity.class, intent).setup().get();
        Jobs.tap(sort.findViewById(R.id.btn_right));
        Jobs.until(() -> {
            try {
                // The wait ends once the saved order for the account gives RX12S000008 the value
                // 0.
                return Integer.valueOf(0).equals(Jobs.deviceOrder("sort12@t12.test").get("RX12S000008"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);

        DeviceManage manage = open(DeviceManage.class, first);
        Jobs.tap(manage.findViewById(R.id.device_manage_volume_views));
        // The volume row starts SettingVolume with the device's serial as UUID_EXTRA.
        Intent volume = shadowOf(manage).getNextStartedActivity();
        assertEquals(SettingVolume.class.getName(), volume.getComponent().getClassName());
        assertEquals("RX12S000007", volume.getStringExtra("UUID_EXTRA"));
        Jobs.tap(manage.findViewById(R.id.pro_edit_name_views));
        assertEquals(RenameDevice.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Tests the screen that moves an SD-card doorbell to cloud storage. The screen is reached from a
 * device row's cloud button and checks the user, the device mode and the tips box before asking
 * for firmware. It finishes once the device accepts the download; the home list then shows
 * progress reaching 100% and hides the upgrade offer. open builds the screen from a started intent
 * or from a Device made up from JSON, and upgrade returns the toast that answers a tap. After each
 * test the device timer is stopped and the command socket closed.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Moving an SD-card doorbell to cloud storage: the checks first, then the firmware the device installs. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeSDCardToCloudStorageTest {
    @After
    public void offline() {
        // The timer is stopped before the disconnect so it does not open the socket again for the
        // next test.
        DoorbellApplication.stopDeviceTimer();
        CommandSocketClient.getInstance().disconnect();
    }

    private static UpgradeSDCardToCloudStorage open(Intent intent) {
        return Robolectric.buildActivity(UpgradeSDCardToCloudStorage.class, intent).setup().get();
    }

    /** Ticks the box (or not) and taps upgrade; the toast that answers. */
    private static String upgrade(UpgradeSDCardToCloudStorage screen, boolean ticked) throws Exception {
        ((CheckBox) screen.findViewById(R.id.upgrade_ck_tips)).setChecked(ticked);
        // Counting toasts first lets the wait see a new one even when its text equals the previous
        // toast.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.upgrade_now).performClick();
        Jobs.until(() -> ShadowToast.shownToastCount() > shown, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static UpgradeSDCardToCloudStorage open(String sn, int owner, int mode) throws Exception {
        // state is fixed at 2, while owner and mode vary for each case in checksBeforeUpgrade.
        Device device = Device.fromJson(new JSONObject().put("sn", sn).put("model", "via-db-v5")
                .put("owner", owner).put("state", 2).put("mode", mode));
        return open(new Intent(RuntimeEnvironment.getApplication(), UpgradeSDCardToCloudStorage.class).putExtra("DEVICE_EXTRA", device));
    }

    @Test
    public void deviceRowUpgradesToCloudFirmware() throws Exception {
        Jobs.signedIn("cloud18@t18.test");
        Jobs.device("cloud18@t18.test", "RX18C00000A", "via-db-v5");
        // The offer names two versions; 3.4.0 is the one later checked as installed.
        Jobs.upgradeOffer("RX18C00000A", "3.4.0", "1.1.0");
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        RecyclerView list = home.findViewById(R.id.devices_views);
        // The row's upgrade button is tapped only after the command login and a first row.
        Jobs.until(() -> CommandSocketClient.loggedIn && list.getChildCount() >= 1, 10000);
        // Drains what the home screen started, so the next read returns the upgrade screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the home screen started so far
        }
        Jobs.tap(list.getChildAt(0).findViewById(R.id.update_cloud_device_btn));
        UpgradeSDCardToCloudStorage screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((CheckBox) screen.findViewById(R.id.upgrade_ck_tips)).setChecked(true);
        screen.findViewById(R.id.upgrade_now).performClick();
        Jobs.until(screen::isFinishing, 10000); // the device answered ota-download

        // Progress is read from the row's updating text, which must end at 100%.
        Jobs.until(() -> ((TextView) list.getChildAt(0).findViewById(R.id.updating)).getText().toString().endsWith("100%"), 15000);
        // the firmware installed, the list is fetched again and offers no more upgrade
        Jobs.until(() -> list.getChildAt(0).findViewById(R.id.updating).getVisibility() == View.GONE
                && list.getChildAt(0).findViewById(R.id.update_cloud_device_btn).getVisibility() == View.GONE, 15000);
        assertEquals("3.4.0", Jobs.device(null, "RX18C00000A", null).optString("firmware_ver"));
    }

    /** A guest may not, the box must be ticked, the device must be idle, and with no cloud firmware offered it fails. */
    @Test
    public void checksBeforeUpgrade() throws Exception {
        Jobs.signedIn("check18@t18.test");
        Jobs.device("check18@t18.test", "RX18K00000A", "via-db-v5");
        // owner 0 gets param_no_operator. With owner 1, mode 6 gets device_busy. Mode 3 with the
        // box unticked gets upgrade_cloud_tips_check, and ticked gets update_failed, as no cloud
        // firmware offer was set up for this serial.
        UpgradeSDCardToCloudStorage screen = open("RX18K00000A", 0, 3);
        assertEquals(screen.getString(R.string.param_no_operator), upgrade(screen, true));
        screen = open("RX18K00000A", 1, 6);
        assertEquals(screen.getString(R.string.device_busy), upgrade(screen, true));
        screen = open("RX18K00000A", 1, 3);
        assertEquals(screen.getString(R.string.upgrade_cloud_tips_check), upgrade(screen, false));
        assertEquals(screen.getString(R.string.update_failed), upgrade(screen, true));
    }
}

package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.DeviceStore;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Motion detection: the screen each device type gets, and settings saved on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MotionDetectionTest {
    @After
    public void offline() {
        DoorbellApplication.stopDeviceTimer();
        CommandSocketClient.getInstance().disconnect();
    }

    /** The owner's device as the app lists it, with the app's command socket online. */
    private Device online(String owner, String sn, String model) throws Exception {
        Jobs.signedIn(owner);
        Jobs.device(owner, sn, model);
        Jobs.commandOnline();
        JSONArray list = Jobs.devicesOf(owner);
        for (int i = 0; i < list.length(); i++) {
            if (sn.equals(list.getJSONObject(i).getString("sn"))) {
                return Device.fromJson(list.getJSONObject(i));
            }
        }
        throw new AssertionError(sn);
    }

    private static <T extends Activity> T open(Class<T> screen, Device device) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("DEVICE_EXTRA", device);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void saved(Activity screen, String sn, int pir) throws Exception {
        screen.findViewById(R.id.btn_right).performClick();
        Jobs.until(() -> screen.getString(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(pir, Jobs.device(null, sn, null).getInt("PIR"));
    }

    @Test
    public void eachMotionTypeOpensItsScreen() throws Exception {
        Jobs.signedIn("owner13m@example.com");
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        Object[][] screens = {
                {"via-db-v5", SettingMotionDetectionNew.class},
                {"via-db-t5", SettingMotionDetectionByDistanceForDoorbell.class},
                {"via-astro-lite", SettingMotionDetectionByDistance.class},
                {"eken-boston", SettingMotionDetectionForHumanDetection.class},
                {"eken-t8", SettingMotionDetectionForHumanDetectionTriangleType.class},
                {"eken-t8w", SetPIRForHumanDetectionTriangleT8WNewTypeFrag.class}};
        for (Object[] screen : screens) {
            home.onMotionSettingRequested(Device.fromJson(new JSONObject().put("sn", "RX13M").put("model", screen[0])));
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The first screen's slider: its lowest band is level 1 of 3. */
    @Test
    public void sensitivitySavedOnDevice() throws Exception {
        SettingMotionDetection screen = open(SettingMotionDetection.class, online("owner13n@example.com", "RX13N", "via-db-v55"));
        ((SeekBar) screen.findViewById(R.id.detection_value_sb)).setProgress(10);
        saved(screen, "RX13N", 1);
    }

    /** A report of the battery alone, stored as the device page stores one, keeps the level saved here. */
    @Test
    public void batteryReportKeepsSavedLevel() throws Exception {
        SettingMotionDetection screen = open(SettingMotionDetection.class, online("owner13k@example.com", "RX13K", "via-db-v55"));
        ((SeekBar) screen.findViewById(R.id.detection_value_sb)).setProgress(100);
        saved(screen, "RX13K", 3);
        DeviceStore.saveDeviceReport(screen, "RX13K", new JSONObject().put("battery_level", 80));
        assertEquals(3, DeviceStore.loadDeviceState(screen, "RX13K").getPirLevel());
    }

    /** A save made while the command socket (re)connects is sent after the socket's login, so the device gets it. */
    @Test
    public void saveWhileConnectingReachesDevice() throws Exception {
        SettingMotionDetection screen = open(SettingMotionDetection.class, online("owner13r@example.com", "RX13R", "via-db-v55"));
        ((SeekBar) screen.findViewById(R.id.detection_value_sb)).setProgress(10);
        CommandSocketClient.getInstance().disconnect();
        Jobs.tap(screen.findViewById(R.id.btn_right)); // queued while the socket is down
        Jobs.commandOnline();
        Jobs.until(() -> screen.getString(R.string.device_set_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(1, Jobs.device(null, "RX13R", null).getInt("PIR"));
    }

    /** The human-detection screens, reopened, show the mode saved (video; image of people only) and keep it. */
    @Test
    public void humanDetectionModeKeptOnReopening() throws Exception {
        Jobs.device("owner13s@example.com", "RX13T", "eken-t8");
        Device boston = online("owner13s@example.com", "RX13S", "eken-boston");
        SettingMotionDetectionForHumanDetection screen = open(SettingMotionDetectionForHumanDetection.class, boston);
        screen.findViewById(R.id.notification_video_check).performClick();
        saved(screen, "RX13S", 3);
        assertEquals(3, open(SettingMotionDetectionForHumanDetection.class, boston).getCurrentMode());

        Device t8 = DevicePropertiesTest.listed("owner13s@example.com", "RX13T");
        SettingMotionDetectionForHumanDetectionTriangleType triangle = open(SettingMotionDetectionForHumanDetectionTriangleType.class, t8);
        triangle.findViewById(R.id.notification_img_human_check).performClick();
        ShadowToast.reset();
        saved(triangle, "RX13T", 130);
        assertEquals(130, open(SettingMotionDetectionForHumanDetectionTriangleType.class, t8).getSelectedLevel());
    }

    private static void touch(Activity screen, float y) {
        View scale = screen.findViewById(R.id.scale_view);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            scale.dispatchTouchEvent(MotionEvent.obtain(now, now, action, scale.getWidth() / 2f, scale.getHeight() * y, 0));
        }
    }

    /** A touch on the distance scale picks the reach; the device gets metres in the high byte. */
    @Test
    public void distanceSavedOnDevice() throws Exception {
        SettingMotionDetectionByDistanceForDoorbell screen = open(SettingMotionDetectionByDistanceForDoorbell.class,
                online("owner13p@example.com", "RX13P", "via-db-t5"));
        touch(screen, 0.2f);
        saved(screen, "RX13P", 1 << 8);
    }

    /**
     * Detection off, the doorbell set to 5 m on another phone: back from the device page (which read that level),
     * the screen shows 5 m and Save leaves the doorbell at 5 m.
     */
    @Test
    public void levelReadWhileAwayShownAndKept() throws Exception {
        Jobs.device("owner13ta@example.com", "RX13TA", "via-db-t5").put("pir_level", 0);
        Device device = online("owner13ta@example.com", "RX13TA", "via-db-t5");
        ActivityController<SettingMotionDetectionByDistanceForDoorbell> controller = Robolectric.buildActivity(SettingMotionDetectionByDistanceForDoorbell.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingMotionDetectionByDistanceForDoorbell.class).putExtra("DEVICE_EXTRA", device)).setup();
        Jobs.device(null, "RX13TA", null).put("PIR", 5 << 8); // set on another phone
        controller.pause();
        DevicePropertiesTest.open(Main.class, device); // the device page reads the doorbell's properties
        Jobs.until(() -> PrefsStore.getPrefInt(RuntimeEnvironment.getApplication(), "DEVICE_PIR_RX13TA", 0) == 5 << 8, 5000);
        SettingMotionDetectionByDistanceForDoorbell screen = controller.resume().get();
        Jobs.tap(screen.findViewById(R.id.btn_right));
        Jobs.pass(1500); // time for a set-property's round trip, were one sent
        assertEquals(5 << 8, Jobs.device(null, "RX13TA", null).getInt("PIR"));
        assertEquals(screen.getString(R.string.param_pir_medium_new), ((TextView) screen.findViewById(R.id.detect_level_1_tv)).getText().toString());
    }

    /** The newest doorbells take one packed value: detection on (0x80), 5 m (0x20), motion on (2); and the sensitivity. */
    @Test
    public void packedSettingSavedOnDevice() throws Exception {
        SetPIRForHumanDetectionTriangleT8WNewTypeFrag screen = open(SetPIRForHumanDetectionTriangleT8WNewTypeFrag.class,
                online("owner13q@example.com", "RX13Q", "eken-t8w"));
        touch(screen, 0.5f);
        saved(screen, "RX13Q", 0x80 + 0x20 + 2); // the progress dialog closed before the next test
        assertEquals(25, Jobs.device(null, "RX13Q", null).getInt("nn_sens"));
    }
}

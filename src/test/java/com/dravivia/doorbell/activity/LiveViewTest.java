package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.util.AppConstants;
import com.dravivia.doorbell.util.AppUtils;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.Phone;
import com.ren68.rexing.stubs.StubServers;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Live view from the device list and from a ring: the stream, talk, screenshot, leaving with a cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
    @Before
    public void phone() {
        Phone.hardware();
        // the person allows the microphone, as the app asks before talking
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
    }

    /** The screens a test opened: closed after it, so no stream or live view outlasts it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void stop() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<?> c = opened.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // in the background now, the app closes its command socket itself a moment later
        Jobs.until(() -> !CommandSocketClient.loggedIn, 5000);
    }

    /** The device list of a signed-in account with that doorbell, its socket logged in. */
    private ActivityController<Devices> devices(String email, String sn, String model, String firmware) throws Exception {
        Jobs.signedIn(email);
        Jobs.device(email, sn, model).put("firmware_ver", firmware);
        ActivityController<Devices> devices = Robolectric.buildActivity(Devices.class).setup();
        opened.add(devices);
        Jobs.until(() -> CommandSocketClient.loggedIn && DoorbellApplication.findDeviceBySn(sn) != null, 10000);
        return devices;
    }

    private <T extends Activity> ActivityController<T> next(Class<T> cls) throws InterruptedException {
        Intent[] started = new Intent[1];
        Jobs.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, started[0]).setup();
        opened.add(controller);
        return controller;
    }

    /** A tap on the doorbell's picture in the device list, as the person does. */
    private static void openFromList(Devices list) {
        View row = list.findViewById(R.id.devices_views);
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1080, 1920);
        list.findViewById(R.id.device_views).performClick();
    }

    /** A tap a frame after the last: the buttons ignore a second tap within the same frame. */
    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(id).performClick();
    }

    @Test
    public void watchTalkScreenshotAndLeave() throws Exception {
        openFromList(devices("live15@example.com", "LV15A", "via-db-v5", "2.9.0").get());
        ActivityController<LiveView> controller = next(LiveView.class);
        LiveView live = controller.get();

        // the relay's stream decodes: the controls come on and the speed shows
        Jobs.until(() -> live.mVoice.isEnabled(), 15000);
        Jobs.until(() -> ((TextView) live.findViewById(R.id.net_speed_tv)).getText().toString().contains("KB"), 5000);

        tap(live, R.id.live_view_voice);
        tap(live, R.id.live_view_answer);
        Jobs.until(() -> live.speaking, 5000);

        File shots = new File(AppConstants.screenshotPath);
        int before = shots.exists() ? shots.list().length : 0;
        tap(live, R.id.live_view_screenshot);
        Jobs.until(() -> shots.list() != null && shots.list().length > before, 5000);

        // leaving stops the stream and keeps the last frame as the device's cover
        controller.pause();
        Jobs.until(live::isFinishing, 5000);
        assertTrue(new File(AppUtils.getExternalCachePath(live) + "/LV15A.livehome").length() > 8);
        controller.stop().destroy();
    }

    @Test
    public void ringOpensIncomingCallAndAnswerOpensLiveView() throws Exception {
        devices("ring15@example.com", "LV15B", "via-db-v5", "3.3.1");
        StubServers.command("ring LV15B ring");
        IncomingTelegram call = next(IncomingTelegram.class).get();
        assertTrue(((TextView) call.findViewById(R.id.device_name)).getText().toString().endsWith(
                DoorbellApplication.findDeviceBySn("LV15B").getName()));
        call.findViewById(R.id.hang_on).performClick();
        assertTrue(call.isFinishing());
        LiveViewForArgus live = next(LiveViewForArgus.class).get();
        Jobs.until(() -> live.mVoice.isEnabled(), 15000);
    }

    @Test
    public void motionOffersAcceptOrIgnoreAndArmModeFiltersRings() throws Exception {
        // armed for motion only (notify mode 2): a ring is dropped, motion asks
        Jobs.device("pir15@example.com", "LV15C", "via-db-v5").put("notify_mode", 2);
        devices("pir15@example.com", "LV15C", "via-db-v5", "3.3.1");
        StubServers.command("ring LV15C ring");
        StubServers.command("ring LV15C pir");
        Jobs.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        next(LiveViewForArgus.class);
    }

    @Test
    public void ledLevelIsSetFromLandscape() throws Exception {
        ActivityController<LiveView> controller = Robolectric.buildActivity(LiveView.class, new Intent(RuntimeEnvironment.getApplication(),
                LiveView.class).putExtra("DEVICE_EXTRA", Jobs.deviceOnline("led15@example.com", "LV15D", "via-argus", "2.9.0"))).setup();
        opened.add(controller);
        LiveView live = controller.get();
        Jobs.until(() -> live.ledSupported, 10000); // the doorbell, awake, reported its light
        tap(live, R.id.full_screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land"); // the phone turns
        controller.configurationChange();
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_view_led_land).getVisibility());
        tap(live, R.id.live_view_led_land);
        org.json.JSONObject onServer = Jobs.device("led15@example.com", "LV15D", "via-argus");
        Jobs.until(() -> onServer.optInt("led_mode") == 40, 5000);
    }

    @Test
    public void twoWayIntercomOpensItsOwnLiveViewAndTalksAt16kHz() throws Exception {
        openFromList(devices("z20@example.com", "LV15E", "eken-z20", "3.3.1").get());
        LiveViewForTwoWayIntercom live = next(LiveViewForTwoWayIntercom.class).get();
        Jobs.until(() -> live.mVoice.isEnabled(), 15000);
        Jobs.until(() -> ((TextView) live.findViewById(R.id.net_speed_tv)).getText().toString().contains("KB"), 5000);
        // talk: the microphone's 640-byte reads go through the encoder to the relay
        long before = Jobs.talkBackPackets();
        tap(live, R.id.live_view_answer);
        Jobs.until(() -> Jobs.talkBackPackets() > before + 10, 10000);
    }
}

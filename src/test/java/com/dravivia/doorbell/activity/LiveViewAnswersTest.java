package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.Phone;
import com.ren68.rexing.stubs.StubServers;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** What the live views do with each answer of the doorbell: too many viewers, busy, its stream stopping, a failed SD card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewAnswersTest {
    private ActivityController<? extends LiveView> opened;

    @Before
    public void phone() {
        Phone.hardware();
    }

    @After
    public void stop() throws Exception {
        if (opened != null && !opened.get().isDestroyed()) {
            opened.pause().stop().destroy();
        }
        // in the background now, the app closes its command socket itself a moment later
        Jobs.until(() -> !CommandSocketClient.loggedIn, 5000);
    }

    /** The live view of an older doorbell (LiveView), after the stand-in lines given. */
    private LiveView open(String sn, String... lines) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveView.class)
                .putExtra("DEVICE_EXTRA", Jobs.deviceOnline(sn.toLowerCase() + "@example.com", sn, "via-db-v5", "2.9.0"));
        for (String line : lines) {
            StubServers.command(line);
        }
        opened = Robolectric.buildActivity(LiveView.class, intent).setup();
        return opened.get();
    }

    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void tooManyViewersShowsTheLimitAndBackLeaves() throws Exception {
        LiveView live = open("LVA1", "watchers LVA1 3");
        Jobs.until(() -> live.watchLimitDialog != null && live.watchLimitDialog.isShowing(), 5000);
        live.watchLimitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.until(live::isFinishing, 5000);
    }

    /** Told there are too many viewers, the person leaves, comes back (a rename then reaches the view) and leaves again: no crash. */
    @Test
    public void leftComeBackAndLeftAgain() throws Exception {
        LiveView live = open("LVA6TA", "watchers LVA6TA 3");
        Jobs.until(() -> live.watchLimitDialog != null && live.watchLimitDialog.isShowing(), 5000);
        opened.pause().resume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DoorbellApplication.renameDeviceAction).putExtra("name", "Back door"));
        shadowOf(Looper.getMainLooper()).idle();
        opened.pause();
        assertEquals("Back door", live.mTitle.getText().toString());
        Jobs.until(live::isFinishing, 5000);
        opened.stop().destroy();
    }

    @Test
    public void busyDoorbellSaysSoAndTheViewLeaves() throws Exception {
        LiveView live = open("LVA2", "browse LVA2");
        Jobs.until(live::isFinishing, 5000);
        assertEquals(toast(R.string.device_busy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamThatStopsIsWokenAgain() throws Exception {
        wokenAgainAfterDrop(open("LVA3"));
    }

    @Test
    public void argusStreamThatStopsIsWokenAgain() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveViewForArgus.class)
                .putExtra("DEVICE_EXTRA", Jobs.deviceOnline("lva5@example.com", "LVA5", "eken-t5z", "3.3.1"));
        opened = Robolectric.buildActivity(LiveViewForArgus.class, intent).setup();
        wokenAgainAfterDrop(opened.get());
    }

    /** The stream, watched for over 10 s, stops: the view, stopped by the heartbeat, wakes the doorbell again and plays. */
    private static void wokenAgainAfterDrop(LiveView live) throws Exception {
        Jobs.until(() -> live.mVoice.isEnabled(), 15000);
        live.createTime -= 10_000;
        StubServers.command("drop " + live.device.getSn());
        // the heartbeat stops the view (voice off) before it wakes the doorbell a second time; voice on again is the new stream
        Jobs.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "ACTION_DEVICE_STATE_WAKEUP".equals(i.getAction())).count() == 2 && live.mVoice.isEnabled(), 20000);
    }

    @Test
    public void failedSdCardIsFormattedFromItsDialog() throws Exception {
        LiveView live = open("LVA4", "sdfail LVA4");
        Jobs.until(() -> live.sdCardDialog != null && live.sdCardDialog.isShowing(), 5000);
        live.sdCardDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.until(live::isFinishing, 5000);
        assertEquals(toast(R.string.param_format_success), ShadowToast.getTextOfLatestToast());
        JSONObject card = Jobs.device("lva4@example.com", "LVA4", "via-db-v5");
        assertEquals(card.getInt("sd_size"), card.getInt("sd_free_size"));
    }
}

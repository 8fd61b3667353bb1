/*
 * Reaches cloud recordings the way a user does: open signs in, adds a via-db-v6 doorbell with a
 * cloud service and a recording from today, taps the history icon on the Devices list, and builds
 * the screen from the intent Robolectric recorded. Taps go through tap, which idles the main
 * looper so posted work runs before the next step, and text returns an empty string for a missing
 * view so polled conditions never fail on null. System.err is captured only around playback and
 * restored in a finally block.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.Phone;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Cloud recordings from the device list's history icon: browse by day, play, save, delete, renew an expired one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp", shadows = com.ren68.rexing.stubs.PhoneSurfaceView.class)
public class HistoricalVideosForPlayOnlineTest {
    @Before
    public void phone() throws Exception {
        Phone.hardware();
        Jobs.tapsReady();
    }

    @After
    public void stop() {
        CommandSocketClient.getInstance().disconnect();
    }

    /** The screen of a cloud doorbell with a 7-day service, opened from its history icon; it shows today's list. */
    private static HistoricalVideosForPlayOnline open(String email, String sn) throws Exception {
        Jobs.signedIn(email);
        // Tests that need an older clip call signedIn, device and record themselves first, so
        // these calls then run a second time for the same account and serial.
        Jobs.device(email, sn, "via-db-v6");
        Jobs.cloudService(sn);
        Jobs.record(sn, 0, false);
        Devices list = Robolectric.buildActivity(Devices.class).setup().get();
        Jobs.until(() -> DoorbellApplication.findDeviceBySn(sn) != null && list.findViewById(R.id.item_history_go) != null, 10000);
        tap(list.findViewById(R.id.item_history_go));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HistoricalVideosForPlayOnline.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started activities, so the screen is built from the captured
        // intent to receive its extras.
        HistoricalVideosForPlayOnline screen = Robolectric.buildActivity(HistoricalVideosForPlayOnline.class, started).setup().get();
        // One video, because only the recording from record(sn, 0, false) falls on today.
        Jobs.until(() -> text(screen, R.id.video_count).equals("1 videos") && screen.findViewById(R.id.content_views) != null, 10000);
        return screen;
    }

    /** A tap, then the main looper runs what it posted (the screens' click handlers take one tap a frame). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The yyyy-MM-dd of days ago, as a row shows it. */
    private static String day(int daysAgo) {
        // Multiplying by the long 86400000L keeps the product from overflowing int; day(9)
        // subtracts 777,600,000 ms from now and formats the result in the default time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    private static String text(android.app.Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void browseDaysAndPlay() throws Exception {
        Jobs.signedIn("cloud16a@example.com");
        Jobs.device("cloud16a@example.com", "CL16A", "via-db-v6");
        Jobs.record("CL16A", 1, true);
        HistoricalVideosForPlayOnline screen = open("cloud16a@example.com", "CL16A");
        // yesterday's cell of the 14-day strip has its dot; picking it lists the motion clip
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dot_13).getVisibility());
        // The cell index and the days ago add up to 14: cell 13 holds one day back, and cell 5
        // holds the nine-days-old clip further down.
        tap(screen.findViewById(R.id.day_views_13));
        Jobs.until(() -> text(screen, R.id.time).startsWith(day(1)), 10000);
        assertEquals("Motion", text(screen, R.id.type));

        // while it plays, the detection-box overlay draws on the canvas its surface hands out, and logs no failure
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        // Autoflush makes each printed line reach the buffer as it is written.
        System.setErr(new java.io.PrintStream(log, true));
        try {
            tap(screen.findViewById(R.id.content_views));
            // A progress of 00:02 shows the clip actually advanced, not only opened.
            Jobs.until(() -> text(screen, R.id.progress_tv).equals("00:02"), 10000);
        } finally {
            // Restored in finally so a timed-out wait does not leave later tests writing into the
            // buffer.
            System.setErr(err);
        }
        assertFalse(log.toString().contains("SurfaceViewDrawShape"));
    }

    @Test
    public void saveToGallery() throws Exception {
        HistoricalVideosForPlayOnline screen = open("cloud16b@example.com", "CL16B");
        tap(screen.findViewById(R.id.download));
        Jobs.until(() -> screen.findViewById(R.id.has_download) != null
                && screen.findViewById(R.id.has_download).getVisibility() == View.VISIBLE, 10000);
        // Only files named after this serial and ending in .mp4 count, so files of other serials
        // in the same folder are not counted.
        File[] saved = new File(ApiClient.DIR_RECORDING).listFiles((dir, name) -> name.startsWith("CL16B_") && name.endsWith(".mp4"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
    }

    /** Motion at a doorbell, told while a live view is on top of this screen: the incoming screen it opens says motion. */
    @Test
    public void motionEventOpensIncomingScreenSayingMotion() throws Exception {
        open("cloud16m@example.com", "CL16M");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_NEW_EVENT_BD").putExtra("sn", "CL16M").putExtra("wakeup_type", "pir"));
        // Idling the main looper delivers the broadcast before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        IncomingTelegram call = Robolectric.buildActivity(IncomingTelegram.class, started).setup().get();
        assertTrue(text(call, R.id.device_name).startsWith(call.getString(R.string.preview_event_pir_content)));
    }

    @Test
    public void deleteSelected() throws Exception {
        Jobs.signedIn("cloud16c@example.com");
        Jobs.device("cloud16c@example.com", "CL16C", "via-db-v6");
        Jobs.record("CL16C", 1, true);
        HistoricalVideosForPlayOnline screen = open("cloud16c@example.com", "CL16C");
        // Counted before the delete so the assertion below sees exactly one recording removed on
        // the server side.
        int before = Jobs.cloudRecordings();
        // yesterday's clip goes, while today's stays the one in the player
        tap(screen.findViewById(R.id.day_views_13));
        Jobs.until(() -> text(screen, R.id.time).startsWith(day(1)), 10000);
        // Select mode, tick the shown clip, delete, then confirm in the alert.
        tap(screen.findViewById(R.id.btn_right));
        tap(screen.findViewById(R.id.check));
        tap(screen.findViewById(R.id.delete));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // Yesterday held one clip, so its count falls to zero.
        Jobs.until(() -> text(screen, R.id.video_count).equals("0 videos"), 10000);
        assertEquals(before - 1, Jobs.cloudRecordings());
        // The button reads Select again, so the screen has left selection mode.
        assertEquals("Select", text(screen, R.id.btn_right));
    }

    @Test
    public void expiredClipOffersRenewal() throws Exception {
        Jobs.signedIn("cloud16d@example.com");
        Jobs.device("cloud16d@example.com", "CL16D", "via-db-v6");
        Jobs.record("CL16D", 9, false);
        HistoricalVideosForPlayOnline screen = open("cloud16d@example.com", "CL16D");
        // The dot is awaited because it may appear only after the list loads; 5 is 14 minus the 9
        // days of this clip.
        Jobs.until(() -> screen.findViewById(R.id.dot_5).getVisibility() == View.VISIBLE, 10000);
        tap(screen.findViewById(R.id.day_views_5));
        Jobs.until(() -> text(screen, R.id.time).startsWith(day(9)), 10000);
        tap(screen.findViewById(R.id.content_views));
        // An expired clip opens a dialog instead of playing, and its go button leads to the
        // billing activity.
        Dialog renew = ShadowDialog.getLatestDialog();
        tap(renew.findViewById(R.id.btn_go));
        Intent billing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dravivia.doorbell.pay.inapp.BillingInAppActivity", billing.getComponent().getClassName());
    }
}

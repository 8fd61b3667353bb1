/*
 * Checks the session flow against the stub servers. After sign-in, the home screen logs the
 * command socket in. When the app returns to the foreground after the stub expires the session, or
 * when the same account signs in elsewhere, the session id is cleared. A dialog then leads back to
 * the splash screen or closes the screen. homeWhileSessionEnds and the teardown adjust
 * AppActivityManager's resume and pause counts, so the app truly goes to the background and the
 * counts are restored for later tests.
 */
package com.dravivia.doorbell.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import app.config.ServerConfig;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.activity.SplashActivity;
import com.dravivia.doorbell.activity.UserAccountSecurityActivity;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The session check: after login it connects; back in the foreground it runs again and a dead session logs out. */
@RunWith(RobolectricTestRunner.class)
public class SessionCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Leaves the app with the screen as the only one shown (screens of earlier tests count as paused), ends the session, comes back. */
    private int shown;

    private <T extends Activity> void homeWhileSessionEnds(ActivityController<T> screen, String email) throws Exception {
        AppActivityManager counts = AppActivityManager.getInstance();
        // The teardown restores this difference of resumes over pauses.
        shown = counts.getResumeCount() - counts.getPauseCount();
        // Marks pauses until resumes exceed pauses by one, so pausing this screen leaves no screen
        // counted as shown. With 5 resumes and 2 pauses, shown is 3, and two marks leave 5 and 4.
        while (counts.getPauseCount() + 1 < counts.getResumeCount()) {
            counts.markPaused();
        }
        screen.pause().stop();
        // The session ends while the app is in the background, so the check that runs on return
        // finds it dead.
        StubServers.command("expire " + email);
        screen.restart().resume();
    }

    /** Lets the teardown of leaving the app end, and leaves the connections and screen counts as the other tests find them. */
    @After
    public void leaveAsFound() throws InterruptedException {
        // Gives the work started by leaving the app time to finish before the connections are torn
        // down.
        Thread.sleep(1200);
        DoorbellApplication.stopDeviceTimer();
        CommandSocketClient.getInstance().disconnect();
        AppActivityManager counts = AppActivityManager.getInstance();
        // Marks resumes until the difference is back to shown. A test that never called
        // homeWhileSessionEnds leaves shown at 0, so nothing is added.
        while (counts.getResumeCount() - counts.getPauseCount() < shown) {
            counts.markResumed();
        }
    }

    @Test
    public void loginConnectsAndDeadSessionReturnsToSplash() throws Exception {
        Jobs.signedIn("session@example.com");
        // The stub servers sit on ports counted from this base, 8380 unless the system property
        // sets it. The command socket must use base+1, the API config base+2 and the P2P server
        // base+7.
        int base = Integer.getInteger("rexing.stub.base", 8380);
        ActivityController<Devices> devices = Robolectric.buildActivity(Devices.class).setup();
        // Waits up to 8 s for the command socket to connect to the stub and log in.
        Jobs.until(() -> CommandSocketClient.serverPort == base + 1 && CommandSocketClient.loggedIn, 8000);
        assertEquals(base + 2, ServerConfig.companion.getPort());
        assertEquals(base + 7, ApiClient.p2pServerPort);

        homeWhileSessionEnds(devices, "session@example.com");
        Jobs.until(() -> AppUtils.accountAbnormalShowing, 5000); // the device list answered 10006
        abnormalDialogReturnsToSplash();
    }

    /** The same account signs in on another phone: the relay's kickout-app shows the dialog. */
    @Test
    public void signInOnAnotherPhoneReturnsToSplash() throws Exception {
        Jobs.signedIn("kicked@example.com");
        Robolectric.buildActivity(Devices.class).setup();
        Jobs.until(() -> CommandSocketClient.loggedIn, 8000);
        // The stub signs the same account in again, and within 5 s that must clear the session and
        // show the dialog.
        StubServers.command("login kicked@example.com");
        Jobs.until(() -> AppUtils.accountAbnormalShowing, 5000);
        abnormalDialogReturnsToSplash();
    }

    private void abnormalDialogReturnsToSplash() {
        // The default x makes a missing key fail, so the session id must have been written as
        // empty.
        assertEquals("", PrefsStore.getPrefString(app, "session_id", "x"));
        AppUtils.accountAbnormalDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's main-thread work start its activity before the started intents are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent last = null;
        // Drains every activity started so far; the last one must be the splash screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = i;
        }
        assertEquals(SplashActivity.class.getName(), last.getComponent().getClassName());
        assertFalse(AppUtils.accountAbnormalShowing);
    }

    @Test
    public void expiredSessionDialog() throws Exception {
        Jobs.signedIn("expired@example.com");
        ActivityController<UserAccountSecurityActivity> screen = Robolectric.buildActivity(UserAccountSecurityActivity.class).setup();
        homeWhileSessionEnds(screen, "expired@example.com");
        // This screen shows a toast and an alert titled with the expired-session text instead of
        // the account dialog.
        Jobs.until(() -> ShadowToast.showedToast(app.getString(R.string.account_session_expired)), 5000);
        assertEquals(app.getString(R.string.account_session_expired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("", PrefsStore.getPrefString(app, "session_id", "x"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the alert must close the screen within 2 s.
        Jobs.until(() -> screen.get().isFinishing(), 2000);
    }
}

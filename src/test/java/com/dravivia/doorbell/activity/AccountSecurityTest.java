/*
 * Drives the account screens as a signed-in user against the stub server, tapping and typing
 * through RegisterOrLoginTest's helpers. The tests check what the stub server now holds for the
 * account, what the phone's preferences still hold, and which activity the app started next.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and security: change password, sign out and delete the account; the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Signs the email in before the screen is built, so the screen opens with that session.
     */
    private UserAccountSecurityActivity security(String email) throws Exception {
        Jobs.signedIn(email);
        return Robolectric.buildActivity(UserAccountSecurityActivity.class).setup().get();
    }

    private Intent next() {
        // Takes the oldest started intent off Robolectric's queue, so each call sees the next
        // activity in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void changePasswordLogsOut() throws Exception {
        RegisterOrLoginTest.tap(security("changer@example.com"), R.id.modify_password);
        ModifyPassword screen = Robolectric.buildActivity(ModifyPassword.class, next()).setup().get();
        assertEquals("changer@example.com", ((TextView) screen.findViewById(R.id.id_et)).getText().toString());
        RegisterOrLoginTest.type(screen, R.id.email_psw_et, "wrong12");
        RegisterOrLoginTest.type(screen, R.id.new_psw_1, "newpass1");
        RegisterOrLoginTest.type(screen, R.id.new_psw_2, "newpass2");
        // New passwords that differ are refused on the phone; tap returns the message that was
        // shown.
        assertEquals(app.getString(R.string.account_input_error_pwd), RegisterOrLoginTest.tap(screen, R.id.btn_submit));
        RegisterOrLoginTest.type(screen, R.id.new_psw_2, "newpass1");
        RegisterOrLoginTest.tap(screen, R.id.btn_submit);
        // With matching new passwords but a wrong current one, the password-error toast follows;
        // the wait allows up to 5 s.
        Jobs.until(() -> app.getString(R.string.account_login_pwd_err).equals(ShadowToast.getTextOfLatestToast()), 5000);

        RegisterOrLoginTest.type(screen, R.id.email_psw_et, Jobs.PASSWORD);
        RegisterOrLoginTest.tap(screen, R.id.btn_submit);
        Jobs.until(() -> app.getString(R.string.account_modiy_succ).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("newpass1", Jobs.accountOnServer("changer@example.com").getString("password"));
        // The default "x" tells an emptied session_id apart from a missing key: changing the
        // password ends the session.
        assertEquals("", PrefsStore.getPrefString(app, "session_id", "x"));
        assertEquals(RegisterOrLogin.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signOut() throws Exception {
        RegisterOrLoginTest.tap(security("leaver@example.com"), R.id.drawer_im_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posts for the next second, so the delayed work after the confirm
        // button gets done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", PrefsStore.getPrefString(app, "session_id", "x"));
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deleteAccount() throws Exception {
        security("deleter@example.com");
        // The phone's list then holds only this account's device.
        DoorbellApplication.devices.clear();
        DoorbellApplication.devices.add(Device.fromJson(Jobs.device("deleter@example.com", "SN-DEL1", "via-db-v5")));
        UserAccountLogoutActivity screen = Robolectric.buildActivity(UserAccountLogoutActivity.class).setup().get();
        RegisterOrLoginTest.tap(screen, R.id.btn_submit1);
        // While the phone's list has a device, the first button only shows the device-not-empty
        // alert.
        assertEquals(app.getString(R.string.device_not_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DoorbellApplication.devices.clear(); // the list on the phone is out of date: the server still refuses
        RegisterOrLoginTest.tap(screen, R.id.btn_submit1);
        RegisterOrLoginTest.type(screen, R.id.account_username_et, "wrong12");
        RegisterOrLoginTest.tap(screen, R.id.btn_submit2);
        Jobs.until(() -> app.getString(R.string.account_login_pwd_err).equals(ShadowToast.getTextOfLatestToast()), 5000);
        RegisterOrLoginTest.type(screen, R.id.account_username_et, Jobs.PASSWORD);
        RegisterOrLoginTest.tap(screen, R.id.btn_submit2);
        // Only the right password gets past the password check; the device-not-empty toast then
        // follows.
        Jobs.until(() -> app.getString(R.string.device_not_empty).equals(ShadowToast.getTextOfLatestToast()), 5000);

        Jobs.removeDevice("SN-DEL1");
        RegisterOrLoginTest.type(screen, R.id.account_username_et, Jobs.PASSWORD);
        RegisterOrLoginTest.tap(screen, R.id.btn_submit2);
        // Once the stub server has no device, deletion goes through and the third layout shows.
        Jobs.until(() -> screen.findViewById(R.id.account_logout_layout3).isShown(), 5000);
        assertNull(Jobs.accountOnServer("deleter@example.com"));
        // Six seconds of main-looper time let the delayed move to the splash screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("", PrefsStore.getPrefString(app, "login_username", "x"));
    }

    @Test
    public void aboutShowsVersion() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        assertEquals(DoorbellApplication.appVersionName, ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // A non-empty version keeps the check above from passing on two empty strings.
        assertTrue(DoorbellApplication.appVersionName.length() > 0);
    }
}

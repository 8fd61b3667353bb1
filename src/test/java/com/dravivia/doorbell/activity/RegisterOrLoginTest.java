/*
 * Exercises the sign-in screen in register and login modes against the test servers. It also holds
 * static helpers (open, type, tap, register, activationDialog) that other tests in the package
 * call. tap resets toasts and the debounce flag, clicks, idles the main looper and returns the
 * latest toast. Form errors raised on the phone therefore come back from tap directly, while
 * server answers are waited for with Jobs.until. The tests cover the activation dialog and its
 * resend countdown, the register form's rules and a taken address, a remembered login that opens
 * the device list, and login errors.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, the activation dialog and log in, on the sign-in screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterOrLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * One flag sets both the mode and whether the privacy notice shows this time, so login mode is
     * opened without it.
     */
    static RegisterOrLogin open(boolean register) throws Exception {
        Jobs.servers();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class)
                .putExtra("login_or_register", register).putExtra("show_privacy_this_time", register);
        return Robolectric.buildActivity(RegisterOrLogin.class, intent).setup().get();
    }

    /**
     * setText replaces the field's whole text, so retyping the same field overwrites it;
     * LostPasswordTest retypes its code field this way.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps, lets the looper run (ButterKnife takes taps again then) and returns the toast, if any. */
    static String tap(Activity screen, int id) throws ReflectiveOperationException {
        // Cleared first so the returned toast belongs to this tap and not to an earlier one.
        ShadowToast.reset();
        // an earlier test's queued re-enable of ButterKnife's debounce went with its looper
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The flag is a static field, hence the null target; forcing it true lets this click
        // through even when an earlier tap disabled it.
        enabled.setBoolean(null, true);
        screen.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, including any toast, before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The second argument is a second copy of the email, not of the password; the test with
     * different addresses expects the username-mismatch message.
     */
    static void register(Activity screen, String email, String confirm, String password) {
        type(screen, R.id.id_et_email, email);
        type(screen, R.id.id_et_password_c, confirm);
        type(screen, R.id.id_et_password_f, password);
    }

    /**
     * The dialog is recognised by its resend_time view, so another dialog showing at the same
     * moment is not mistaken for it.
     */
    static Dialog activationDialog() throws InterruptedException {
        Jobs.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.resend_time) != null, 5000);
        return ShadowDialog.getLatestDialog();
    }

    private static String resendTime(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.resend_time)).getText().toString();
    }

    @Test
    public void registerShowsActivationDialogWithResend() throws Exception {
        RegisterOrLogin screen = open(true);
        register(screen, "new.user@example.com", "new.user@example.com", "abcdef");
        tap(screen, R.id.btn_submit_register);
        Dialog dialog = activationDialog();
        JSONObject account = Jobs.accountOnServer("new.user@example.com");
        assertFalse(account.getBoolean("activated"));
        assertEquals("abcdef", account.getString("password"));
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString().contains("new.user@example.com"));
        // The countdown starts at 60 with resend locked.
        assertEquals("(60 s)", resendTime(dialog));
        assertFalse(dialog.findViewById(R.id.resend_views).isClickable());

        // Advances the looper's clock 61 s, one second past the countdown, running every tick on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resendTime(dialog), dialog.findViewById(R.id.resend_views).isClickable());
        dialog.findViewById(R.id.resend_views).performClick();
        // The resend goes through the server, so the reset to 60 s is waited for.
        Jobs.until(() -> "(60 s)".equals(resendTime(dialog)), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // After 3.5 s, three whole one-second ticks have run: 60 − 3 = 57. A second countdown
        // running alongside would have brought it lower.
        assertEquals("(57 s)", resendTime(dialog)); // one countdown, not one per dialog or resend

        // The login link copies the registered address into the login form.
        dialog.findViewById(R.id.to_login).performClick();
        assertEquals("new.user@example.com", ((EditText) screen.findViewById(R.id.id_et_email_login)).getText().toString());
    }

    @Test
    public void registerFormRulesAndTakenEmail() throws Exception {
        RegisterOrLogin screen = open(true);
        register(screen, "", "", "");
        assertEquals(app.getString(R.string.account_input_email_pwd), tap(screen, R.id.btn_submit_register));
        register(screen, "bob@example", "bob@example", "abcdef");
        assertEquals(app.getString(R.string.account_illegal), tap(screen, R.id.btn_submit_register));
        // 60 letters plus "@example.com" makes 72 characters, a well-formed address that the
        // length rule rejects.
        String tooLong = "a".repeat(60) + "@example.com";
        register(screen, tooLong, tooLong, "abcdef");
        assertEquals(app.getString(R.string.account_username_format), tap(screen, R.id.btn_submit_register));
        register(screen, "bob@example.com", "bob@example.org", "abcdef");
        assertEquals(app.getString(R.string.account_username_diff), tap(screen, R.id.btn_submit_register));
        // Four characters fail the password rule, while the six-character "abcdef" used above
        // passes it.
        register(screen, "bob@example.com", "bob@example.com", "abcd");
        assertEquals(app.getString(R.string.account_pwd_format), tap(screen, R.id.btn_submit_register));

        Jobs.account("taken@example.com");
        register(screen, "taken@example.com", "taken@example.com", "abcdef");
        tap(screen, R.id.btn_submit_register);
        // The taken-address answer comes from the server, so it is waited for; the form then moves
        // that address into the login field.
        Jobs.until(() -> app.getString(R.string.account_exist).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("taken@example.com", ((EditText) screen.findViewById(R.id.id_et_email_login)).getText().toString());
    }

    @Test
    public void loginRemembersAndOpensDevices() throws Exception {
        Jobs.account("login.user@example.com");
        RegisterOrLogin screen = open(false);
        ((android.widget.CheckBox) screen.findViewById(R.id.remember_me_ck)).setChecked(true);
        type(screen, R.id.id_et_email_login, "login.user@example.com");
        type(screen, R.id.id_login_password, Jobs.PASSWORD);
        tap(screen, R.id.btn_submit_login);
        Jobs.until(screen::isFinishing, 5000);
        assertEquals(Devices.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The server counts exactly one session for this login, and the session id is saved on the
        // phone.
        assertEquals(1, Jobs.accountOnServer("login.user@example.com").getInt("sessions"));
        assertFalse(PrefsStore.getPrefString(app, "session_id", "").isEmpty());
        assertEquals("", PrefsStore.getPrefString(app, "login_pwd", "")); // the password is not kept on the phone

        // A new sign-in screen shows the address that was remembered when the box was checked.
        RegisterOrLogin again = open(false);
        assertEquals("login.user@example.com", ((EditText) again.findViewById(R.id.id_et_email_login)).getText().toString());
    }

    @Test
    public void loginAnswers() throws Exception {
        RegisterOrLogin screen = open(false);
        type(screen, R.id.id_et_email_login, "bob@example");
        type(screen, R.id.id_login_password, "abcdef");
        // The malformed address is reported before the password is looked at.
        assertEquals(app.getString(R.string.account_illegal), tap(screen, R.id.btn_submit_login));
        type(screen, R.id.id_et_email_login, "late@example.com");
        // This address has no account, yet the short-password message comes straight back from
        // tap, before any server answer.
        type(screen, R.id.id_login_password, "abc");
        assertEquals(app.getString(R.string.account_pwd_format), tap(screen, R.id.btn_submit_login));

        Jobs.account("wrong.pw@example.com");
        type(screen, R.id.id_et_email_login, "wrong.pw@example.com");
        type(screen, R.id.id_login_password, "not-it");
        tap(screen, R.id.btn_submit_login);
        // A wrong password is judged by the server, so its message is waited for; the screen stays
        // open afterwards.
        Jobs.until(() -> app.getString(R.string.account_login_pwd_err).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(screen.isFinishing()); // 10016 (not activated yet): ActivateAccountTest
    }
}

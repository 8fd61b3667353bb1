/*
 * Drives the password-reset screen against the test servers. It creates an account, reaches the
 * screen through the sign-in screen's lost-password tap, requests a code and reads that code back
 * from the server's account record. The form is then tried with a short password, a short code, a
 * wrong code and finally the mailed code. It borrows RegisterOrLoginTest's open, type and tap
 * helpers, so their toast reset and click-debounce reset apply here as well. A second test checks
 * that a code reply arriving after back is pressed opens no dialog.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A lost password is reset with the code the server mails. */
@RunWith(RobolectricTestRunner.class)
public class LostPasswordTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void resetWithMailedCode() throws Exception {
        Jobs.account("forgot@example.com");
        // The tap only records the next screen's Intent; Robolectric does not start it, so the
        // test builds that screen from the recorded Intent.
        RegisterOrLoginTest.tap(RegisterOrLoginTest.open(false), R.id.go_find_password);
        Intent intent = shadowOf(app).getNextStartedActivity();
        LostPassword screen = Robolectric.buildActivity(LostPassword.class, intent).setup().get();
        RegisterOrLoginTest.type(screen, R.id.id_et, "forgot@example.com");
        RegisterOrLoginTest.tap(screen, R.id.code_get_btn);
        // The button turning unclickable means the request was sent and the lock began, so the
        // code dialog checked next has had time to appear.
        Jobs.until(() -> !screen.findViewById(R.id.code_get_btn).isClickable(), 5000); // the 60 s lock
        assertEquals(app.getString(R.string.account_get_code_email), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The code is read from the server's record, so the test works with whatever code the
        // server made.
        String code = Jobs.accountOnServer("forgot@example.com").getString("mailCode");

        RegisterOrLoginTest.type(screen, R.id.code_et, code);
        RegisterOrLoginTest.type(screen, R.id.psw_et, "abcde");
        assertEquals(app.getString(R.string.account_pwd_format), RegisterOrLoginTest.tap(screen, R.id.btn_submit));
        RegisterOrLoginTest.type(screen, R.id.code_et, "000");
        // The password is still five characters, yet the code message shows, so the short code is
        // reported ahead of the password rule.
        assertEquals(app.getString(R.string.account_input_code), RegisterOrLoginTest.tap(screen, R.id.btn_submit));
        // Picks a six-digit code that cannot match the mailed one: "000000", or "111111" when the
        // mailed code is itself "000000".
        RegisterOrLoginTest.type(screen, R.id.code_et, code.equals("000000") ? "111111" : "000000");
        RegisterOrLoginTest.type(screen, R.id.psw_et, "newpass1");
        RegisterOrLoginTest.tap(screen, R.id.btn_submit);
        // This answer comes from the server, so it is waited for rather than taken from tap's
        // return value.
        Jobs.until(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()), 5000);

        RegisterOrLoginTest.type(screen, R.id.code_et, code);
        RegisterOrLoginTest.tap(screen, R.id.btn_submit);
        Jobs.until(screen::isFinishing, 5000);
        assertEquals(app.getString(R.string.account_modiy_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", Jobs.accountOnServer("forgot@example.com").getString("password"));
    }

    /** Back pressed while the code is being asked for: the reply that comes after shows nothing. */
    @Test
    public void replyAfterLeavingShowsNothing() throws Exception {
        Jobs.account("left@example.com");
        // Built with no intent, straight onto this screen rather than through sign-in.
        LostPassword screen = Robolectric.buildActivity(LostPassword.class).setup().get();
        RegisterOrLoginTest.type(screen, R.id.id_et, "left@example.com");
        // performClick runs without idling the looper, so the reply cannot be handled before back
        // is pressed.
        screen.findViewById(R.id.code_get_btn).performClick();
        screen.onBackPressed();
        // Waits until the server holds a code, which proves the request arrived; the lookup's
        // checked exception is rethrown unchecked because the lambda cannot throw it.
        Jobs.until(() -> {
            try {
                return Jobs.accountOnServer("left@example.com").has("mailCode");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 5000);
        Jobs.pass(500); // time for the reply to reach the screen
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

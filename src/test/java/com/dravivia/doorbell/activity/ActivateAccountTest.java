/*
 * Registers accounts through RegisterOrLoginTest and activates them against the stub server, which
 * also holds the activation code that the tests read back. The first test types codes into
 * ActivateAccount; the second follows a refused login to the link screen and opens the link
 * through StubServers.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import com.ren68.rexing.stubs.StubServers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Activation by the mailed code (from the activation dialog's tips) and by the link (the tips screen after a refused login). */
@RunWith(RobolectricTestRunner.class)
public class ActivateAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activateByMailedCode() throws Exception {
        // open(true) and open(false) give the screen that this class uses for registering and for
        // logging in.
        RegisterOrLogin screen = RegisterOrLoginTest.open(true);
        RegisterOrLoginTest.register(screen, "coded@example.com", "coded@example.com", "abcdef");
        RegisterOrLoginTest.tap(screen, R.id.btn_submit_register);
        // Tapping the activation dialog's title starts ActivateAccount with the email as the
        // username extra.
        RegisterOrLoginTest.activationDialog().findViewById(R.id.dialog_title).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("coded@example.com", intent.getStringExtra("username"));

        ActivateAccount activate = Robolectric.buildActivity(ActivateAccount.class, intent).setup().get();
        TextView getCode = activate.findViewById(R.id.code_get_btn);
        assertEquals("60 S", getCode.getText().toString()); // the mail was just sent: no second one yet
        assertFalse(getCode.isClickable());
        RegisterOrLoginTest.type(activate, R.id.id_et, "12345");
        assertEquals(app.getString(R.string.account_input_code), RegisterOrLoginTest.tap(activate, R.id.btn_submit));
        // Swapping the first character for x keeps the code's length but makes it wrong; the
        // attempt ends in the net_error toast and the account stays inactive.
        RegisterOrLoginTest.type(activate, R.id.id_et, "x" + Jobs.accountOnServer("coded@example.com").getString("activationCode").substring(1));
        RegisterOrLoginTest.tap(activate, R.id.btn_submit);
        Jobs.until(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(Jobs.accountOnServer("coded@example.com").getBoolean("activated"));

        // The server's own code activates the account and closes the screen with a success toast.
        RegisterOrLoginTest.type(activate, R.id.id_et, Jobs.accountOnServer("coded@example.com").getString("activationCode"));
        RegisterOrLoginTest.tap(activate, R.id.btn_submit);
        Jobs.until(activate::isFinishing, 5000);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(Jobs.accountOnServer("coded@example.com").getBoolean("activated"));
    }

    /** Login refused for an account not yet active (10016): the link's tips screen mails it again; the link activates. */
    @Test
    public void activateByLinkAfterLoginRefused() throws Exception {
        RegisterOrLogin registering = RegisterOrLoginTest.open(true);
        RegisterOrLoginTest.register(registering, "linked@example.com", "linked@example.com", "abcdef");
        RegisterOrLoginTest.tap(registering, R.id.btn_submit_register);
        // Closing the dialog leaves the account registered but not activated.
        RegisterOrLoginTest.activationDialog().dismiss();
        // Read before the login attempt so that the link can be built later.
        String code = Jobs.accountOnServer("linked@example.com").getString("activationCode");
        RegisterOrLogin login = RegisterOrLoginTest.open(false);
        RegisterOrLoginTest.type(login, R.id.id_et_email_login, "linked@example.com");
        RegisterOrLoginTest.type(login, R.id.id_login_password, "abcdef");
        RegisterOrLoginTest.tap(login, R.id.btn_submit_login);
        // A one-element array lets the lambda keep the intent it took; other started activities
        // are taken off the queue and skipped until the link screen's intent appears.
        Intent[] next = new Intent[1];
        Jobs.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null
                && next[0].getComponent().getClassName().equals(ActivateAccountByClickLink.class.getName()), 5000);
        // The refusal shows the account-not-active toast.
        assertEquals(app.getString(R.string.account_no_alive), ShadowToast.getTextOfLatestToast());

        ActivateAccountByClickLink tips = Robolectric.buildActivity(ActivateAccountByClickLink.class, next[0]).setup().get();
        // The wait is for the mail-sent toast that opening the tips screen brings.
        Jobs.until(() -> "邮件发送成功，请去邮箱查看邮件".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(tips.findViewById(R.id.btn_resend).isClickable()); // 60 s before the next one
        // tips_2 leads to the code entry screen instead.
        Jobs.tap(tips.findViewById(R.id.tips_2));
        assertEquals(ActivateAccount.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The stub server opens the activation URL built from the email and the code read earlier,
        // as a click on the mailed link would.
        StubServers.command("open " + ApiClient.URL_ACTIVATE_ACCOUNT + "linked@example.com/" + code + "/mail/link");
        assertTrue(Jobs.accountOnServer("linked@example.com").getBoolean("activated"));
        // The go-login button closes the tips screen.
        Jobs.tap(tips.findViewById(R.id.btn_go_login));
        assertTrue(tips.isFinishing());
    }
}

package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Activation by the mailed code, reached from the activation dialog's tips. */
@RunWith(RobolectricTestRunner.class)
public class ActivateAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activateByMailedCode() throws Exception {
        RegisterOrLogin screen = RegisterOrLoginTest.open(true);
        RegisterOrLoginTest.register(screen, "coded@example.com", "coded@example.com", "abcdef");
        RegisterOrLoginTest.tap(screen, R.id.btn_submit_register);
        RegisterOrLoginTest.activationDialog().findViewById(R.id.dialog_title).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("coded@example.com", intent.getStringExtra("username"));

        ActivateAccount activate = Robolectric.buildActivity(ActivateAccount.class, intent).setup().get();
        TextView getCode = activate.findViewById(R.id.code_get_btn);
        assertEquals("60 S", getCode.getText().toString()); // the mail was just sent: no second one yet
        assertFalse(getCode.isClickable());
        RegisterOrLoginTest.type(activate, R.id.id_et, "12345");
        assertEquals(app.getString(R.string.account_input_code), RegisterOrLoginTest.tap(activate, R.id.btn_submit));
        RegisterOrLoginTest.type(activate, R.id.id_et, "x" + Jobs.accountOnServer("coded@example.com").getString("activationCode").substring(1));
        RegisterOrLoginTest.tap(activate, R.id.btn_submit);
        Jobs.until(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(Jobs.accountOnServer("coded@example.com").getBoolean("activated"));

        RegisterOrLoginTest.type(activate, R.id.id_et, Jobs.accountOnServer("coded@example.com").getString("activationCode"));
        RegisterOrLoginTest.tap(activate, R.id.btn_submit);
        Jobs.until(activate::isFinishing, 5000);
        assertEquals(app.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertTrue(Jobs.accountOnServer("coded@example.com").getBoolean("activated"));
    }
}

/*
 * Checks the consent dialog StartActivity shows before register. Its agreement link opens
 * UserAgreementActivity on the agreement URL. Cancel leaves the user on the start screen with
 * nothing started, and confirm saves SHOW_PRIVACY and opens RegisterOrLogin. A second
 * StartActivity then goes to login without the dialog. The second test opens the agreement,
 * privacy and help pages from RegisterOrLogin before any login.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import com.dravivia.doorbell.util.ApiClient;
import com.dravivia.doorbell.util.PrefsStore;
import com.ren68.rexing.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** First-use consent on the start screen, and the pages a person can read before logging in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * Starts are read from the application's shadow, which collects those made from activities and
     * dialogs alike.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consentDeclineStaysAgreeIsSaved() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.go_register).performClick();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.user_agreement_txt).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), page.getComponent().getClassName());
        // The agreement page is built from the captured intent, and its WebView is checked to load
        // the agreement URL.
        assertEquals(ApiClient.userAgreementUrl, shadowOf((WebView) Robolectric.buildActivity(UserAgreementActivity.class, page)
                .setup().get().findViewById(R.id.web_view)).getLastLoadedUrl());

        consent.findViewById(R.id.cancel_button).performClick();
        assertFalse(consent.isShowing());
        // Cancelling starts nothing and leaves the start screen open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(start.isFinishing());

        start.findViewById(R.id.go_register).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Confirming saves SHOW_PRIVACY as true before moving on.
        assertTrue(PrefsStore.getPrefBoolean(app, "SHOW_PRIVACY", false));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterOrLogin.class.getName(), next.getComponent().getClassName());
        // The register path sends login_or_register true; the go_login path below sends false.
        // show_privacy_this_time marks this visit as the one where consent was given.
        assertTrue(next.getBooleanExtra("login_or_register", false));
        assertTrue(next.getBooleanExtra("show_privacy_this_time", false));

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        later.findViewById(R.id.go_login).performClick(); // no dialog once agreed
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("login_or_register", true));
    }

    @Test
    public void pagesBeforeLogin() throws Exception {
        RegisterOrLogin screen = RegisterOrLoginTest.open(false);
        RegisterOrLoginTest.tap(screen, R.id.user_agreement);
        // From RegisterOrLogin the agreement shows in a dialog's WebView, not in a new activity.
        assertEquals(ApiClient.userAgreementUrl, shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).getLastLoadedUrl());

        // Type 1 selects the privacy policy; the same activity opened without this extra loaded
        // the agreement above.
        Intent privacy = new Intent(app, UserAgreementActivity.class).putExtra("USER_AGREEMENT_TYPE", 1);
        assertEquals(ApiClient.privacyPolicyUrl, shadowOf((WebView) Robolectric.buildActivity(UserAgreementActivity.class, privacy)
                .setup().get().findViewById(R.id.web_view)).getLastLoadedUrl());

        RegisterOrLoginTest.tap(screen, R.id.support_tv);
        Intent help = shadowOf(app).getNextStartedActivity();
        WebView web = Robolectric.buildActivity(HelpCenterBeforeLoginActivity.class, help).setup().get().findViewById(R.id.webview);
        // Only the prefix is checked, so anything the help screen appends to the help center
        // address is left open.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ApiClient.HELP_CENTER_URL));
    }
}

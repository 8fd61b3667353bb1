/*
 * Builds the help center and feedback activities under Robolectric; the feedback check signs in
 * through Jobs, sends twice, and reads what the stub server kept through Jobs.kept to confirm that
 * the second send stored nothing.
 */
package com.dravivia.doorbell.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import com.dravivia.doorbell.util.ApiClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drawer's help center page and the text feedback form, with the server's refusal of a second one too soon. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
    private static final String EMAIL = "help@t17.test";

    @Test
    public void helpCenterLoadsThePage() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
        // startsWith lets the loaded URL carry more after the base; the URL itself is the failure
        // message.
        assertTrue(url, url.startsWith(ApiClient.HELP_CENTER_URL));
    }

    @Test
    public void feedbackSentThenRefused() throws Exception {
        Jobs.signedIn(EMAIL);
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_feedback)).setText("The bell rings late");
        form.findViewById(R.id.feedback_send).performClick();
        // The form finishes itself once the send succeeds, so waiting for isFinishing waits for
        // the server's answer.
        Jobs.until(form::isFinishing, 5000);
        List<JSONObject> reports = Jobs.kept("reports");
        // The newest kept report is the one just sent.
        assertEquals("The bell rings late", reports.get(reports.size() - 1).getString("content"));

        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_feedback)).setText("And once more");
        again.findViewById(R.id.feedback_send).performClick();
        String deny = RuntimeEnvironment.getApplication().getString(R.string.feedback_deny);
        // The refusal shows only as a toast, so the wait compares the latest toast with the
        // feedback_deny string.
        Jobs.until(() -> deny.equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A single stored report for this user shows the second send was not kept.
        assertEquals(1, reports.stream().filter(r -> EMAIL.equals(r.optString("user"))).count());
    }
}

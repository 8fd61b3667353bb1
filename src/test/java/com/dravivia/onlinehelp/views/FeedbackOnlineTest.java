package com.dravivia.onlinehelp.views;

import android.widget.EditText;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The online feedback chat: a message goes to the chat server and is shown again when the screen reopens. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackOnlineTest {
    private static final String EMAIL = "fb@t17.test";

    @Test
    public void sentMessageReachesServerAndStaysInHistory() throws Exception {
        Jobs.signedIn(EMAIL);
        Jobs.chatOnline(EMAIL);
        ActivityController<FeedbackOnline> first = Robolectric.buildActivity(FeedbackOnline.class).setup();
        ((EditText) first.get().findViewById(R.id.edit_text)).setText("The app logs me out");
        first.get().findViewById(R.id.send).performClick();
        List<JSONObject> kept = Jobs.kept("questionTalks");
        Jobs.until(() -> kept.stream().anyMatch(t -> EMAIL.equals(t.optString("from"))), 5000);
        // the talk is kept on the phone once the server's confirmation has come back
        Jobs.until(() -> first.get().presenter.searchTalksByType(2) != null, 5000);
        first.pause().stop().destroy();

        FeedbackOnline again = Robolectric.buildActivity(FeedbackOnline.class).setup().get();
        Jobs.until(() -> again.getTalks().stream().anyMatch(t -> "The app logs me out".equals(t.getContent())), 5000);
    }
}

package com.dravivia.onlinehelp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.model.Device;
import com.dravivia.onlinehelp.bean.Question;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a question (its checks), then the question list leading into the official dialogue. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {
    private static final String EMAIL = "q@t17.test";

    /**
     * Measuring with unspecified specs and laying out at 1000 by 2000 pixels makes the
     * RecyclerView create its child views, so getChildAt can reach the rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    @Test
    public void createThenOpenFromList() throws Exception {
        Jobs.signedIn(EMAIL);
        // The app's shared device list is reset to exactly this doorbell, so nothing that earlier
        // tests left in it remains.
        DoorbellApplication.devices.clear();
        DoorbellApplication.devices.add(Device.fromJson(Jobs.device(EMAIL, "SNQU00000017", "via-db-v5")));
        CreateQuestion create = Robolectric.buildActivity(CreateQuestion.class).setup().get();
        create.findViewById(R.id.category_select_views).performClick();
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_view);
        layout(items);
        // The second category row is picked, and the question the server keeps then has type 1.
        items.getChildAt(1).findViewById(R.id.item_views).performClick();
        ((EditText) create.findViewById(R.id.title_input)).setText("Night ringing");
        ((EditText) create.findViewById(R.id.content_input)).setText("short");
        // The title is set but the description is too short, so submitting shows a toast.
        create.findViewById(R.id.btn_right).performClick();
        assertEquals("请描述你的问题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.content_input)).setText("The bell rings by itself at night");
        create.findViewById(R.id.btn_right).performClick();
        // The screen finishing marks the post as accepted, and the new question is then the newest
        // in the server's list.
        Jobs.until(create::isFinishing, 5000);
        List<JSONObject> questions = Jobs.kept("questions");
        JSONObject made = questions.get(questions.size() - 1);
        assertEquals("Night ringing", made.getString("title"));
        assertEquals(1, made.getInt("type"));

        QuestionsList list = Robolectric.buildActivity(QuestionsList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycle_view);
        // Only this test uses the account, so its list holds just the question created above.
        Jobs.until(() -> rows.getAdapter().getItemCount() == 1, 5000);
        layout(rows);
        rows.getChildAt(0).findViewById(R.id.item_views).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        // Tapping the row opens the official dialogue with the question as a parcel, and its id
        // must match the server's.
        assertEquals(DialogueDetailsForOfficial.class.getName(), next.getComponent().getClassName());
        Question question = next.getParcelableExtra("EXTRA_QUESTION");
        assertEquals(made.getInt("question_id"), question.getQuestionId());
        DialogueDetailsForOfficial official = Robolectric.buildActivity(DialogueDetailsForOfficial.class, next).setup().get();
        assertEquals("Night ringing", ((TextView) official.findViewById(R.id.activity_title)).getText().toString());
    }
}

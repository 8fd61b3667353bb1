/*
 * Follows the help entry on a device row of the Devices home screen into DialogueDetailsForUser.
 * The test waits for the row to render and takes the started intent from the application's shadow.
 * It builds the dialogue from that intent and checks three things: the greeting, that the server's
 * newest question names this device, and that a sent text is filed under that question. The
 * command socket singleton is disconnected at the end so it does not carry into later tests.
 */
package com.dravivia.onlinehelp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.dravivia.doorbell.activity.Devices;
import com.dravivia.doorbell.command.CommandSocketClient;
import com.ren68.rexing.R;
import com.ren68.rexing.stubs.Jobs;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The per-device help dialogue from the device row: a question about the device, the greeting, a message sent. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DialogueDetailsForUserTest {
    private static final String EMAIL = "dlg@t17.test";
    private static final String SN = "SNDU00000017";

    @Test
    public void deviceHelpFromTheDeviceRow() throws Exception {
        Jobs.signedIn(EMAIL);
        Jobs.device(EMAIL, SN, "via-db-v5");
        Jobs.chatOnline(EMAIL);
        Devices home = Robolectric.buildActivity(Devices.class).setup().get();
        // The device row is waited for up to ten seconds, since the home screen fills it in after
        // loading.
        Jobs.until(() -> home.findViewById(R.id.item_online_help) != null && home.findViewById(R.id.item_online_help).isShown(), 10000);
        home.findViewById(R.id.item_online_help).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DialogueDetailsForUser dialogue = Robolectric.buildActivity(DialogueDetailsForUser.class, started).setup().get();
        Jobs.until(() -> dialogue.getTalks().size() == 1, 5000);
        assertEquals("Hi,this is support center,how can I help you?", dialogue.getTalks().get(0).getContent());
        // The newest question the server holds is taken as the one this dialogue opened for the
        // device.
        List<JSONObject> questions = Jobs.kept("questions");
        JSONObject question = questions.get(questions.size() - 1);
        assertEquals(SN, question.getString("device_sn"));

        ((EditText) dialogue.findViewById(R.id.edit_text)).setText("The chime is quiet");
        dialogue.findViewById(R.id.send).performClick();
        List<JSONObject> talks = Jobs.kept("questionTalks");
        // The sent talk is matched by question_id, so it must be filed under the question created
        // for this dialogue.
        Jobs.until(() -> talks.stream().anyMatch(t -> t.optInt("question_id") == question.optInt("question_id")), 5000);
        CommandSocketClient.getInstance().disconnect();
    }
}

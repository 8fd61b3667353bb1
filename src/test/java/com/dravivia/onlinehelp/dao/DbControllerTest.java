/*
 * Checks DbController's chat-history queries against a real SQLite store under Robolectric. Rows
 * for two questions and for another user are inserted, and each query is asserted on which chat
 * ids it returns, in what order, and how the unread counts change.
 * DoorbellApplication.appServerUrl is set to the account first; the unread row of "other" under
 * question 5 would otherwise raise the count checked below.
 */
package com.dravivia.onlinehelp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.onlinehelp.bean.Talk;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat history queries keep to the signed-in user, the question and the message type, in chat order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbControllerTest {
    private static final String ME = "me@t17.test";

    /**
     * Builds a Talk with role 1 and message type 2; the chat id also names the content, and the
     * caller picks the read flag.
     */
    private static Talk talk(String user, int question, int chat, boolean read) {
        return new Talk(null, user, 1, question, "support", "t" + chat, 2, "2024-01-01 10:00:00", read, chat, 0, null, null);
    }

    private static List<Integer> chats(List<Talk> talks) {
        List<Integer> ids = new ArrayList<>();
        for (Talk talk : talks) {
            ids.add(talk.getChatID());
        }
        return ids;
    }

    @Test
    public void historyQueries() {
        DoorbellApplication.appServerUrl = ME;
        DbController db = new DbController(RuntimeEnvironment.getApplication());
        // Chats 1 and 2 stay unread and chats 3 and 4 are read, so question 5 holds two unread
        // rows for this user.
        for (int chat = 1; chat <= 4; chat++) {
            db.insert(talk(ME, 5, chat, chat > 2));
        }
        db.insert(talk(ME, 6, 10, false));
        db.insert(talk("other", 5, 20, false));
        // Chat id 3 already exists, so a second insert of it is refused with -1.
        assertEquals(-1, db.insert(talk(ME, 5, 3, false)));

        // Asked with 4, rows 1 to 3 come back in ascending order. Asked with 1, or with type 0
        // that no row has, the answer is null rather than an empty list.
        assertEquals(Arrays.asList(1, 2, 3), chats(db.getTalkInfos(5, 4, 2)));
        assertNull(db.getTalkInfos(5, 1, 2));
        assertNull(db.getTalkInfos(5, 4, 0));
        // The newest two rows, 3 and 4, still come back in ascending chat order.
        assertEquals(Arrays.asList(3, 4), chats(db.getTheNewestTalkInfo(5, 2, 2)));
        assertEquals(2, db.getUnReadTalkCount(5, 2));
        db.updateAllReandByQuestionID(5);
        assertEquals(0, db.getUnReadTalkCount(5, 2));
        assertEquals(1, db.getUnReadTalkCount(6, 2));
    }
}

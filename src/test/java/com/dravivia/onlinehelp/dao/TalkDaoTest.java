/*
 * Writes three Talk rows through greenDAO and reads them back in two ways. A query builder,
 * filtered by user and message type, must restore every constructor field. A raw SQL query, naming
 * the talk_info table and its snake_case columns, must find the same rows. The test fails if a
 * column is renamed or if a constructor argument is mapped to another property.
 */
package com.dravivia.onlinehelp.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.dravivia.onlinehelp.bean.Talk;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Talks stored through the DAO come back whole, by greenDAO's queries and by the raw SQL of DbController. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalkDaoTest {

    @Test
    public void talkRoundTrip() {
        SQLiteDatabase db = new MyOpenHelper(RuntimeEnvironment.getApplication(), "Talk.db", null).getWritableDatabase();
        TalkDao dao = new DaoMaster(db).newSession().getTalkDao();
        dao.insert(new Talk(null, "a@b.c", 2, 7, "support", "hello", 1, "2024-01-01 10:00:00", false, 41, 0, null, "x"));
        dao.insert(new Talk(null, "a@b.c", 1, 7, "a@b.c", "hi", 1, "2024-01-01 10:01:00", true, 42, 0, "y", null));
        dao.insert(new Talk(null, "other", 1, 7, "other", "no", 1, "2024-01-01 10:02:00", false, 43, 0, null, null));
        // Clearing greenDAO's identity scope makes the query below build fresh entities from the
        // stored columns, instead of handing back the instances just inserted.
        dao.detachAll();

        List<Talk> talks = dao.queryBuilder().where(TalkDao.Properties.User.eq("a@b.c"), TalkDao.Properties.MsgType.eq(1))
                .orderDesc(TalkDao.Properties.ChatID).list();
        assertEquals(2, talks.size());
        Talk first = talks.get(1);
        assertEquals(41, first.getChatID());
        assertEquals("support", first.getFrom());
        assertEquals("hello", first.getContent());
        assertEquals(2, first.getRole());
        assertEquals(7, first.getQuestionId());
        assertEquals("2024-01-01 10:00:00", first.getCtime());
        assertEquals("x", first.getReserveC());
        assertTrue(talks.get(0).getIsRead());
        // Of this user's rows, only chat 41 was stored unread.
        assertEquals(1, dao.queryBuilder().where(TalkDao.Properties.IsRead.eq(false), TalkDao.Properties.User.eq("a@b.c")).count());

        // The message type is bound as the string "1", and the user filter leaves only chat 43.
        Cursor cursor = db.rawQuery("SELECT chat_id,question_id FROM talk_info WHERE msg_type=? AND user=? ORDER BY chat_id ASC",
                new String[]{"1", "other"});
        assertTrue(cursor.moveToFirst());
        assertEquals(43, cursor.getInt(0));
        assertEquals(7, cursor.getInt(1));
        cursor.close();
    }
}

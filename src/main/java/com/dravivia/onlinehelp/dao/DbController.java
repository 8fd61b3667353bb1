/*
 * Wraps the Talk table in a process-wide singleton: the first context passed to getInstance opens
 * Talk.db through MyOpenHelper, builds a DaoMaster and DaoSession over the writable handle, and
 * keeps the TalkDao for every query. The reads other than searchAll, and the read-flag update,
 * filter the user column by DoorbellApplication.appServerUrl, so rows stored under another value
 * stay invisible to them. delete, deleteTalk, insertOrReplace and searchAll apply no such filter.
 * getTalkInfos and searchByQuestionIDAndType take the newest 200 rows by chat_id, then reverse
 * them so callers get oldest first.
 */
package com.dravivia.onlinehelp.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivia.doorbell.DoorbellApplication;
import com.dravivia.doorbell.util.AppLog;
import com.dravivia.onlinehelp.bean.Talk;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DbController {
    private static String DBName = "Talk.db";
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * controller.
     */
    private static volatile DbController mDbController;
    private MyOpenHelper mHelper;
    private Context context;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private TalkDao mTalkDao;

    public DbController(Context context) {
        this.context = context;
        mHelper = new MyOpenHelper(context, DBName, null);
        mDaoMaster = new DaoMaster(getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
        mTalkDao = mDaoSession.getTalkDao();
    }

    /**
     * Only the first call builds the controller; later calls return it and ignore their context
     * argument.
     */
    public static DbController getInstance(Context context) {
        if (mDbController == null) {
            synchronized (DbController.class) {
                if (mDbController == null) {
                    mDbController = new DbController(context);
                }
            }
        }

        return mDbController;
    }

    /**
     * Recreates the helper if it is null, then asks it for a handle; the rawQuery in
     * getLastReadChatInfoForAll goes through here rather than through the DAO session.
     */
    private SQLiteDatabase getReadableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }

        return mHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        if (mHelper == null) {
            mHelper = new MyOpenHelper(context, DBName, null);
        }

        return mHelper.getWritableDatabase();
    }

    public void delete(String user) {
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        queryBuilder.where(TalkDao.Properties.User.eq(user));
        // Deletes without detaching, so Talk objects already cached in the session's identity
        // scope can still be handed out by key lookups after their rows are gone.
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteTalk(Talk talk) {
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // Matches on chatID and questionId together, the same pair Talk.equals uses, with no user
        // filter.
        queryBuilder.where(TalkDao.Properties.ChatID.eq(talk.getChatID()), TalkDao.Properties.QuestionId.eq(talk.getQuestionId()));
        queryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /*
     * 获得所有问题郑重最新的聊天信息
     */
    public String getLastReadChatInfoForAll(int msgType) {
        String lastChatInfo = "";
        // 用户名作为参数绑定，避免拼接进 SQL
        String sql = String.format(Locale.US, "SELECT * FROM (SELECT chat_id,question_id FROM %s WHERE msg_type=%d AND user=? ORDER BY chat_id ASC) GROUP BY question_id", "talk_info", msgType);
        // The bound user value is appServerUrl, the same value the DAO queries filter on.
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(DoorbellApplication.appServerUrl)});

        if (cursor != null) {
            AppLog.logInfo(">cursor", cursor.getCount() + "条");


            JSONArray msgList_array = new JSONArray();
            while (cursor.moveToNext()) {
                JSONObject msgInfo = new JSONObject();
                try {
                    System.out.println(">cursor" + " chat_id=" + cursor.getInt(0) + " __question_id=" + cursor.getInt(1));
                    msgInfo.put("question_id", cursor.getInt(1));
                    msgInfo.put("chat_id", cursor.getInt(0));
                    msgList_array.put(msgInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            // An empty result leaves the empty string rather than "[]"; otherwise the value looks
            // like [{"question_id":3,"chat_id":40}].
            if (msgList_array.length() > 0) {
                lastChatInfo = msgList_array.toString();
            }

        }


        cursor.close();
        return lastChatInfo;
    }


    /*
     * 根据聊天ID获得问题聊天信息
     */
    public Talk getTalkInfoByID(int chatID) {
        Talk talkInfo = null;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // The ordering is on the chatID the filter already fixes, so list.get(0) is simply the
        // first match; the result is null when nothing matches.
        queryBuilder.where(TalkDao.Properties.ChatID.eq(chatID), TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl)).orderDesc(TalkDao.Properties.ChatID);
        List<Talk> list = queryBuilder.build().list();

        if (list != null && list.size() > 0) {
            talkInfo = list.get(0);
        }

        return talkInfo;
    }


    /*
     * 根据问题ID 以及 消息类型 获得  ChatID之前 的200条聊天信息
     * @param msgType       获取的消息类型
     */
    public List<Talk> getTalkInfos(int questionId, int chatID, int msgType) {
        List<Talk> list = null;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // Example: with chat IDs 1 to 300 for this question and chatID 301, the query returns 300
        // down to 101, and the loop below hands back 101 to 300. The given chatID itself is
        // excluded by lt.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl),
                TalkDao.Properties.MsgType.eq(msgType),
                TalkDao.Properties.ChatID.lt(chatID)).orderDesc(TalkDao.Properties.ChatID).limit(200);

        List<Talk> realList = queryBuilder.build().list();
        if (realList != null && realList.size() > 0) {
            // A single row needs no reversing; an empty result leaves list null, not an empty
            // list.
            if (realList.size() == 1) {
                list = realList;
            } else {
                list = new ArrayList<>();
                for (int i = 0; i < realList.size(); i++) {
                    int index = realList.size() - 1 - i;
                    list.add(realList.get(index));
                }
            }
        }
        return list;
    }

    /*
     * 根据问题ID 获得 最新聊天信息
     */
    public Talk getTheLatestTalkInfo(int questionId) {
        Talk talkInfo = null;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // No msgType filter, so the newest row of any type for the question is returned.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl)).orderDesc(TalkDao.Properties.ChatID);
        List<Talk> list = queryBuilder.build().list();

        if (list != null && list.size() > 0) {
            talkInfo = list.get(0);
        }

        return talkInfo;
    }

    /*
     * 根据问题ID 以及 消息类型 获得 最新聊天信息
     * @param msgType       获取的消息类型
     * @param chatID        根据指定的 chatID 获取比它更新的消息
     */
    public List<Talk> getTheNewestTalkInfo(int questionId, int chatID, int msgType) {
        List<Talk> list = null;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // Strictly greater than chatID, ascending and without the 200 cap, so a caller passing the
        // newest chatID it holds gets only what came after it, oldest first.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl),
                TalkDao.Properties.ChatID.gt(chatID),
                TalkDao.Properties.MsgType.eq(msgType));
        queryBuilder.orderAsc(TalkDao.Properties.ChatID);
        list = queryBuilder.build().list();

        return list;
    }

    /*
     * 获得未读消息条数
     * @param questionId 问题ID
     * @param msgType    未读消息类型
     */
    public long getUnReadTalkCount(int questionId, int msgType) {
        long unReadTalkCount = 0;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // Counts in the database without loading rows; read rows and other message types are not
        // counted.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.MsgType.eq(msgType),
                TalkDao.Properties.IsRead.eq(false),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl));
        unReadTalkCount = queryBuilder.count();
        return unReadTalkCount;
    }

    /**
     * 仅当该 chatID 的记录不存在时插入，否则返回 -1
     */
    public long insert(Talk talk) {
        // Returns -1 when a row with this chatID already exists for the current user key;
        // otherwise it returns the row ID from TalkDao.insert.
        long i = -1;
        Talk talkInfo = getTalkInfoByID(talk.getChatID());
        if (talkInfo == null) {
            i = mTalkDao.insert(talk);
        }
        return i;
    }

    public void insertOrReplace(Talk talk) {
        // Skips the chatID check that insert does, and applies no user filter.
        mTalkDao.insertOrReplace(talk);
    }

    public List<Talk> searchAll() {
        // Returns rows across all user keys and question IDs.
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        List<Talk> list = queryBuilder.list();
        return list;
    }

    public List<Talk> searchByQuestionIDAndType(int questionId, int msgType) {
        List<Talk> list = null;
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // Same newest-200-then-reverse pattern as getTalkInfos, but without the chatID bound.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl),
                TalkDao.Properties.MsgType.eq(msgType)).orderDesc(TalkDao.Properties.ChatID).limit(200);
        List<Talk> realList = queryBuilder.build().list();

        if (realList != null && realList.size() > 0) {
            if (realList.size() == 1) {
                list = realList;
            } else {
                list = new ArrayList<>();
                for (int i = 0; i < realList.size(); i++) {
                    int index = realList.size() - 1 - i;
                    list.add(realList.get(index));
                }
            }
        }
        return list;
    }

    /*
     * 将当前问题的聊天记录未读标识置为已读
     */
    public void updateAllReandByQuestionID(int questionId) {
        QueryBuilder<Talk> queryBuilder = mTalkDao.queryBuilder();
        // msgType is not filtered, so every unread row of the question for the current user is
        // marked.
        queryBuilder.where(TalkDao.Properties.QuestionId.eq(questionId),
                TalkDao.Properties.IsRead.eq(false),
                TalkDao.Properties.User.eq(DoorbellApplication.appServerUrl));

        List<Talk> realList = queryBuilder.build().list();
        if (realList != null && realList.size() > 0) {
            for (int i = 0; i < realList.size(); i++) {
                realList.get(i).setIsRead(true);
                // Each row is updated in its own statement; this method opens no surrounding
                // transaction.
                mTalkDao.update(realList.get(i));
            }
        }
    }
}

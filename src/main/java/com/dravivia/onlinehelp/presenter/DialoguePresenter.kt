/*
 * Keeps the local chat history of one help question in step with a server and a socket channel,
 * and reports talks to a DialogueCallback. Building the presenter registers MyBroadcastReceiver
 * and opens a DbController, so each instance needs a matching unregisterReceiver call.
 * fetchInitialTalks and fetchNewerTalks download talks after the newest stored chatID, store them,
 * re-read the matching rows from the database and hand them to the callback. uploadMessage sends a
 * "say" over the socket and queues the talk in pendingTalks, and the receiver stores it once the
 * server confirms. chatType picks the scope: 2 files talks under question id 0, and any other
 * value uses mQuestion.questionId.
 */
package com.dravivia.onlinehelp.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Message
import app.doorbell.help.Config
import app.device.request.DoorbellApi
import app.device.request.EventSink
import app.doorbell.help.comm.socket.BootstrapListener
import app.doorbell.comm.MessageSender
import app.doorbell.comm.SocketClient
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.AppUtils
import com.dravivia.onlinehelp.bean.Question
import com.dravivia.onlinehelp.bean.Talk
import com.dravivia.onlinehelp.dao.DbController
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue

/**
 * Presenter for the dialogue screen of one Question; the callback receives every list and single
 * talk this class produces.
 */
class DialoguePresenter(
    question: Question,
    context: Context,
    dialoguePresenterCallback: DialogueCallback
) {
    /**
     * Its questionId scopes database reads and socket requests, except where chatType 2 swaps in
     * 0.
     */
    lateinit var mQuestion: Question
    val context: Context
    val callback: DialogueCallback
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * construction must happen on a thread with a Looper.
     */
    val handler: Handler = MessageHandler()

    // Sent talks waiting for the server's "say" confirmation before they are stored
    val pendingTalks: LinkedBlockingQueue<Talk> = LinkedBlockingQueue()
    lateinit var mDbController: DbController
    /**
     * uploadMessage maps 1 to "develop", 2 to "feedback" and anything else to "service"; the value
     * is also copied into each sent talk's msgType.
     */
    var chatType: Int = 0

    /**
     * The receiver is registered before mDbController is created, so receiver code relies on
     * broadcasts arriving only after construction finishes.
     */
    init {
        this.context = context
        this.mQuestion = question
        this.callback = dialoguePresenterCallback
        registerReceiver()
        mDbController = DbController(context)
    }

    /**
     * On API 33 and above the receiver is registered as not exported, so other apps cannot deliver
     * these two actions to it.
     */
    fun registerReceiver() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val filter = IntentFilter()
        filter.addAction("action_receive_data")
        filter.addAction("TO_GET_TALK_NEW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(myBroadcastReceiver, filter)
        }
    }

    /**
     * Must follow registerReceiver once; Android throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    fun unregisterReceiver() {
        context.unregisterReceiver(myBroadcastReceiver)
    }

    /**
     * lastChatID stays 0 when nothing is stored yet, which makes the final step read the whole
     * history of the chosen type instead of only newer rows.
     */
    fun fetchInitialTalks() {
        var lastChatID = 0
        // Feedback chats (chatType 2) are stored under question id 0, so their newest row is
        // looked up there.
        val talk = mDbController.getTheLatestTalkInfo(if (chatType == 2) 0 else mQuestion.questionId)
        if (talk != null) {
            lastChatID = talk.chatID
        }

        val doorbellApi = DoorbellApi.getInstance()
        doorbellApi.getInitialTalks(context, mQuestion.questionId, lastChatID, object : EventSink {
            override fun onEvent(eventType: Int, data: Any?) {
                if (data != null) {
                    // The sink is expected to deliver a JSONArray; any other non-null type throws
                    // ClassCastException here.
                    val jsonArray = data as JSONArray
                    val length = jsonArray.length()
                    for (i in 0 until length) {
                        val obj = jsonArray.getJSONObject(i)
                        val newTalk = Talk()
                        newTalk.user = DoorbellApplication.appServerUrl
                        newTalk.from = obj.getString("from")
                        newTalk.questionId = obj.getInt("question_id")

                        var timeStr = obj.getString("ctime")
                        val sdf2 = Config.dateFormat
                        // The current local time is the fallback; it is replaced only if the
                        // server's ctime parses with mSimpleDateFormatForRec, and is then
                        // reformatted with Config.dateFormat.
                        timeStr = sdf2.format(Date())

                        try {
                            val zonedSdf = Config.mSimpleDateFormatForRec
                            val date = zonedSdf.parse(obj.getString("ctime"))
                            timeStr = sdf2.format(date)
                        } catch (e: Exception) {
                        }

                        newTalk.ctime = timeStr
                        newTalk.chatID = obj.getInt("id")
                        newTalk.isRead = false

                        if (obj.has("role")) {
                            newTalk.role = obj.getInt("role")
                        }

                        // Only items with a top-level "content" object get a text and msgType 2;
                        // others keep Talk's default msgType and content.
                        if (obj.has("content")) {
                            newTalk.content = obj.getJSONObject("content").getString("txt")
                            newTalk.msgType = 2
                        }

                        // Every returned item is inserted, with no role filter, unlike
                        // fetchNewerTalks.
                        mDbController.insert(newTalk)
                    }

                    // Example: with lastChatID 40, only rows returned by getNewestTalks for chatID
                    // 40 are shown; with 0, every stored row of type 2 or 0 is shown.
                    val talks = if (lastChatID == 0) {
                        if (chatType == 2) searchTalksByType(2) else searchTalksByType(0)
                    } else {
                        if (chatType == 2) getNewestTalks(2, lastChatID) else getNewestTalks(0, lastChatID)
                    }

                    callback.onTalksLoaded(talks)
                    // Any non-empty page hands off to fetchNewerTalks, which starts from the
                    // newest chatID now stored.
                    if (jsonArray.length() > 0) {
                        fetchNewerTalks()
                    }
                }
            }
        })
    }

    /**
     * Unlike fetchInitialTalks, the starting chatID here is looked up under mQuestion.questionId
     * whatever chatType is.
     */
    fun fetchNewerTalks() {
        var lastChatID = 0
        val talk = mDbController.getTheLatestTalkInfo(mQuestion.questionId)
        if (talk != null) {
            lastChatID = talk.chatID
        }

        val doorbellApi = DoorbellApi.getInstance()
        doorbellApi.getNewerTalks(context, mQuestion.questionId, lastChatID, object : EventSink {
            override fun onEvent(eventType: Int, data: Any?) {
                if (data != null) {
                    val jsonArray = data as JSONArray
                    val length = jsonArray.length()
                    var stored = false
                    for (i in 0 until length) {
                        val obj = jsonArray.getJSONObject(i)
                        val newTalk = Talk()
                        newTalk.user = DoorbellApplication.appServerUrl
                        newTalk.from = obj.getString("from")
                        newTalk.questionId = obj.getInt("question_id")

                        var timeStr = obj.getString("ctime")
                        val sdf2 = Config.dateFormat
                        timeStr = sdf2.format(Date())

                        try {
                            val zonedSdf = Config.mSimpleDateFormatForRec
                            val date = zonedSdf.parse(obj.getString("ctime"))
                            timeStr = sdf2.format(date)
                        } catch (e: Exception) {
                        }

                        newTalk.ctime = timeStr
                        newTalk.chatID = obj.getInt("id")
                        newTalk.isRead = false

                        if (obj.has("role")) {
                            newTalk.role = obj.getInt("role")
                        }

                        // The body sits under the first present key of service, develop or
                        // feedback, giving msgType 0, 1 or 2; an item with none of them keeps
                        // default content and type.
                        if (obj.has("service")) {
                            newTalk.content = obj.getJSONObject("service").getJSONObject("content").getString("txt")
                            newTalk.msgType = 0
                        } else if (obj.has("develop")) {
                            newTalk.content = obj.getJSONObject("develop").getJSONObject("content").getString("txt")
                            newTalk.msgType = 1
                        } else if (obj.has("feedback")) {
                            newTalk.content = obj.getJSONObject("feedback").getJSONObject("content").getString("txt")
                            newTalk.msgType = 2
                        }

                        // Feedback talks (msgType 2) with role 0 are dropped; a feedback item with
                        // role 1, or any service item, is stored.
                        if (newTalk.msgType != 2 || newTalk.role != 0) {
                            mDbController.insert(newTalk)
                            stored = true
                        }
                    }

                    // Talks of type 2 are re-read for a feedback chat and type 0 otherwise,
                    // whatever the stored items' types were.
                    val talks = if (lastChatID == 0) {
                        if (chatType == 2) searchTalksByType(2) else searchTalksByType(0)
                    } else {
                        if (chatType == 2) getNewestTalks(2, lastChatID) else getNewestTalks(0, lastChatID)
                    }

                    callback.onTalksLoaded(talks)
                    // Keep fetching while the server still returns talks that get stored
                    if (jsonArray.length() > 0 && stored) {
                        // Each round re-reads lastChatID from the database, so the next request
                        // starts after the rows just stored; a round where every item was dropped
                        // ends the loop.
                        fetchNewerTalks()
                    }
                }
            }
        })
    }

    /**
     * Joins the socket group for this question; note the group type is 1 for a feedback chat and 0
     * otherwise, not chatType itself.
     */
    fun reportAppStatus() {
        val msgType = if (chatType == 2) 1 else 0
        val appPrefix = DoorbellApplication.appPrefix
        val versionName = AppUtils.getVersionName(context)
        val sender = MessageSender.getInstance()
        val socketClient = SocketClient.forContext(context)
        sender.sendJoinGroup(socketClient, mQuestion.questionId, msgType, appPrefix, versionName)
    }

    /**
     * Writes a talk only to the local database and the callback, with no network call; chatID 0
     * and role roleOwner mark it as locally created.
     */
    fun sendMessage(msgContent: String) {
        val talk = Talk()
        talk.msgType = chatType

        val now = Date()
        talk.user = DoorbellApplication.appServerUrl
        talk.from = "Service"
        talk.content = msgContent
        if (chatType == 2) {
            talk.questionId = 0
        } else {
            talk.questionId = mQuestion.questionId
        }

        val sdf = Config.dateFormat
        talk.ctime = sdf.format(now)
        talk.role = DoorbellApplication.roleOwner
        talk.chatID = 0

        mDbController.insert(talk)
        callback.onMessageReceived(talk)
    }

    /**
     * The talk is not stored here; it waits in pendingTalks until a "say" confirmation supplies
     * its chatID.
     */
    fun uploadMessage(msgContent: String) {
        val talk = Talk()
        talk.msgType = chatType
        val sayType = when (chatType) {
            1 -> "develop"
            2 -> "feedback"
            else -> "service"
        }

        val now = Date()
        val sender = MessageSender.getInstance()
        val socketClient = SocketClient.forContext(context)
        val appVer = DoorbellApplication.mCurrentAPKVersionName
        val qid = mQuestion.questionId

        // The socket gets the time in the zoned format the receiver parses back, while the local
        // talk uses Config.dateFormat.
        val sdfZoned = Config.mSimpleDateFormatForRec
        val ctime = sdfZoned.format(now)
        sender.sendSay(socketClient, appVer, sayType, qid, msgContent, ctime)

        talk.user = DoorbellApplication.appServerUrl
        talk.from = DoorbellApplication.appServerUrl
        talk.content = msgContent
        talk.questionId = mQuestion.questionId

        val sdf = Config.dateFormat
        talk.ctime = sdf.format(now)
        // The queue is unbounded, so put never blocks the caller.
        pendingTalks.put(talk)
        callback.onMessageReceived(talk)
    }

    /**
     * Passes msgType and chatID on to getTheNewestTalkInfo, scoped to question id 0 for a feedback
     * chat.
     */
    fun getNewestTalks(msgType: Int, chatID: Int): List<Talk>? {
        return if (chatType == 2)
            mDbController.getTheNewestTalkInfo(0, chatID, msgType)
        else
            mDbController.getTheNewestTalkInfo(mQuestion.questionId, chatID, msgType)
    }

    /**
     * Same scoping rule as getNewestTalks, passing limit and sinceChatID on to getTalkInfos.
     */
    fun getTalks(limit: Int, sinceChatID: Int): List<Talk>? {
        return if (chatType == 2)
            mDbController.getTalkInfos(0, sinceChatID, limit)
        else
            mDbController.getTalkInfos(mQuestion.questionId, sinceChatID, limit)
    }

    /**
     * Reads every stored talk of one msgType for the current scope; used after a first download.
     */
    fun searchTalksByType(msgType: Int): List<Talk>? {
        return if (chatType == 2)
            mDbController.searchByQuestionIDAndType(0, msgType)
        else
            mDbController.searchByQuestionIDAndType(mQuestion.questionId, msgType)
    }

    /**
     * onTalksLoaded may receive null from the DAO; onMessageRepealed receives a Talk carrying only
     * questionId and chatID.
     */
    interface DialogueCallback {
        fun onMessageReceived(talk: Talk)

        fun onMessageRepealed(talk: Talk)

        fun onTalksLoaded(talks: List<Talk>?)
    }

    /**
     * Adds no message handling of its own; the presenter uses it only to post a delayed Runnable.
     */
    @SuppressLint("HandlerLeak")
    class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * Inner class so it can read chatType, pendingTalks and mQuestion; a null intent throws at the
     * !! check.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                // Any JSON error in this branch, including a missing key, is swallowed by the
                // catch below and the broadcast is ignored.
                try {
                    val obj = JSONObject(intent.getStringExtra("extra_data").orEmpty())
                    if (obj.getString("cmd") == "login") {
                        obj.getInt("resultCode")
                    } else if (obj.getString("cmd") == "say") {
                        // Each successful confirmation is paired with the oldest pending talk, so
                        // confirmations must arrive in the order messages were uploaded.
                        if (obj.getInt("resultCode") == 0 && obj.has("content")) {
                            val chatID = obj.getJSONObject("content").getInt("chat_id")
                            val timeStr = obj.getString("ctime")
                            val sdf = Config.dateFormat
                            var time = sdf.format(Date())

                            try {
                                val zonedSdf = Config.mSimpleDateFormatForRec
                                val date = zonedSdf.parse(timeStr)
                                time = sdf.format(date)
                            } catch (e: Exception) {
                            }

                            // poll returns null when no upload is waiting, and the confirmation is
                            // then dropped.
                            val talk = pendingTalks.poll()
                            if (talk != null) {
                                talk.chatID = chatID
                                talk.isRead = true
                                talk.ctime = time
                                talk.role = DoorbellApplication.roleAdmin
                                // Restores the feedback scope, since uploadMessage filed the talk
                                // under mQuestion.questionId.
                                if (chatType == 2) {
                                    talk.questionId = 0
                                }
                                mDbController.insert(talk)
                            }
                        }
                    } else if (obj.getString("cmd") == "message") {
                        // A pushed talk goes only to the callback; it is not inserted into the
                        // database here.
                        val talk = Talk()
                        talk.user = DoorbellApplication.appServerUrl
                        talk.from = obj.getString("from")

                        if (obj.has("service")) {
                            talk.content = obj.getJSONObject("service").getJSONObject("content").getString("txt")
                            talk.msgType = 0
                            talk.questionId = obj.getInt("question_id")
                        } else if (obj.has("develop")) {
                            talk.msgType = 1
                            talk.questionId = obj.getInt("question_id")
                            talk.content = obj.getJSONObject("develop").getJSONObject("content").getString("txt")
                        } else if (obj.has("feedback")) {
                            talk.msgType = 2
                            talk.content = obj.getJSONObject("feedback").getJSONObject("content").getString("txt")
                            // Feedback talks ignore the payload's question_id and use 0.
                            talk.questionId = 0
                        }

                        val timeStr = obj.getString("ctime")
                        val sdf = Config.dateFormat
                        var time = sdf.format(Date())

                        try {
                            val zonedSdf = Config.mSimpleDateFormatForRec
                            val date = zonedSdf.parse(timeStr)
                            time = sdf.format(date)
                        } catch (e: Exception) {
                        }

                        talk.ctime = time
                        talk.chatID = obj.getInt("chat_id")
                        talk.isRead = true

                        if (obj.has("role")) {
                            talk.role = obj.getInt("role")
                        }

                        // Same filter as fetchNewerTalks: feedback pushes with role 0 are not
                        // shown.
                        if (talk.msgType != 2 || talk.role != 0) {
                            callback.onMessageReceived(talk)
                        }
                    } else if (obj.getString("cmd") == "repeal" && obj.has("question_id")) {
                        val talk = Talk()
                        talk.questionId = obj.getInt("question_id")

                        if (obj.has("service")) {
                            talk.chatID = obj.getJSONObject("service").getInt("id")
                        } else if (obj.has("develop")) {
                            talk.chatID = obj.getJSONObject("develop").getInt("id")
                        } else if (obj.has("feedback")) {
                            talk.chatID = obj.getJSONObject("feedback").getInt("id")
                        }

                        // A repeal missing both service, develop and feedback keeps chatID at its
                        // default and, like one with question_id 0, never reaches the callback.
                        if (talk.questionId > 0 && talk.chatID > 0) {
                            callback.onMessageRepealed(talk)
                        }
                    }
                } catch (e: Exception) {
                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                AppLog.d("CommunicationUtil", "从后台推到前台后取最新消息去")
                // The rejoin runs one second later on the handler's thread, while fetchNewerTalks
                // below starts at once.
                handler.postDelayed(Runnable {
                    val msgType = if (chatType == 2) 1 else 0
                    val appPrefix = DoorbellApplication.appPrefix
                    val versionName = AppUtils.getVersionName(this@DialoguePresenter.context)
                    val sender = MessageSender.getInstance()
                    val socketClient = SocketClient.forContext(this@DialoguePresenter.context)
                    sender.sendJoinGroup(socketClient, mQuestion.questionId, msgType, appPrefix, versionName)
                }, 1000L)
                fetchNewerTalks()
            }
        }
    }

    /**
     * Implements BootstrapListener without declaring any members of its own.
     */
    class NoOpListener : BootstrapListener {
    }
}

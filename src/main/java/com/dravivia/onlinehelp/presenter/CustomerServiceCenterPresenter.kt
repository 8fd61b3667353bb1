/*
 * Runs a per-device customer-service chat. It loads message history through DoorbellApi and sends
 * text, ready and read-receipt commands through MessageSender on the socket client. It also turns
 * socket broadcasts into Message objects. Construction obtains the SocketClient, hands it the
 * callback and registers a broadcast receiver, so unregisterReceiver must be called when the owner
 * goes away. History and live pushes are parsed the same way and reach the view only through
 * DialoguePresenterCallback. currentScreen, set by loadTalks, is the state the receiver reads to
 * decide whether to acknowledge an incoming message as read at once.
 */
package com.dravivia.onlinehelp.presenter

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import app.config.ServerConfig
import app.device.request.DoorbellApi
import app.device.request.EventSink
import app.doorbell.comm.MessageSender
import app.doorbell.comm.SocketClient
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.AppLog
import com.dravivia.onlinehelp.bean.CloudStorage
import com.dravivia.onlinehelp.bean.Message
import com.dravivia.onlinehelp.widget.CloudStorageCard
import com.dravivia.onlinehelp.widget.RichText
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

class CustomerServiceCenterPresenter(val device: Device, private val context: Context, val callback: DialoguePresenterCallback) {

    /**
     * Screen most recently requested through loadTalks. It stays 0 until the first load, and
     * incoming pushes whose screen equals it are reported read immediately.
     */
    var currentScreen = 0

    /**
     * Assigned by registerReceiver, which init calls, so it is set once the constructor returns;
     * unregisterReceiver relies on this same instance.
     */
    lateinit var broadcastReceiver: MyBroadcastReceiver

    /**
     * Initialised before the init block runs. It is used only to delay the latest-message fetch.
     */
    val handler = MessageHandler()

    init {
        // The socket client is looked up from the context rather than held; every send method
        // below obtains it again the same way.
        val socketClient = SocketClient.obtain(context)
        socketClient.setPresenter(callback)
        registerReceiver()
    }

    /**
     *     获取聊天记录
     */
    fun loadTalks(screen: Int, questionId: Long, order: Int) {
        // Recorded before the request, so pushes for this screen that arrive while the load is in
        // progress are already acknowledged as read.
        currentScreen = screen
        val talks = ArrayList<Message>()
        // Whatever the outcome, onTalksLoaded is called with the list built so far, so a non-zero
        // what or a parse error yields an empty or partial list rather than no answer.
        DoorbellApi.getInstance().getTalks(context, device.sn, screen, order, questionId, object : EventSink {
            override fun onEvent(what: Int, who: Any?) {
                if (what == 0) {
                    try {
                        // A missing or malformed field throws and ends the loop, but items parsed
                        // before it are still delivered; if the third of five items lacks msg_id,
                        // only the first two reach the callback.
                        val jsonArray = who as JSONArray
                        AppLog.logInfo(">>>getTalks", jsonArray.toString())
                        if (jsonArray.length() > 0) {
                            var msg = Message()
                            val count = jsonArray.length()
                            var i = 0
                            while (i in 0 until count) {
                                msg = Message()
                                val itemObj = jsonArray.getJSONObject(i)
                                msg.msgID = itemObj.getLong("msg_id")
                                msg.questionID = itemObj.getLong("question_id")
                                var ctime = itemObj.getString("ctime")
                                try {
                                    // The shared zoned format is set to UTC before each parse; if
                                    // parsing fails, the raw server string is kept as msg.time.
                                    ServerConfig.zonedDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                    val date = ServerConfig.zonedDateFormat.parse(ctime)
                                    ctime = ServerConfig.dateFormat.format(date)
                                } catch (e: Exception) {
                                }
                                msg.time = ctime
                                msg.role = itemObj.getInt("role")
                                msg.isRead = itemObj.getInt("is_read") == 1
                                msg.screen = itemObj.getInt("screen")
                                msg.msgType = itemObj.getInt("msg_type")
                                msg.fromName = itemObj.getString("from_name")
                                // Expiry is kept only for devices with buyState 0 and a positive
                                // value, converted from seconds to milliseconds, so 120 becomes
                                // 120000; otherwise expiryTime keeps the Message default.
                                if (itemObj.has("expiry_time") && itemObj.getLong("expiry_time") > 0 && device.buyState == 0) {
                                    msg.expiryTime = itemObj.getLong("expiry_time") * 1000
                                }
                                msg.isBuy = device.buyState != 0
                                val content = itemObj.getJSONObject("content")
                                // Content kinds are exclusive and checked in the order txt,
                                // cloud_storage_txt, rich_txt; content with none of these keys
                                // leaves all content fields unset.
                                if (content.has("txt")) {//文本消息
                                    msg.contentTXT = content.getString("txt")
                                    // The match ignores case, so a text starting with "codesn:"
                                    // also qualifies; such texts get a hidden CloudStorageCard
                                    // carrying the full text.
                                    if (msg.contentTXT != null && msg.contentTXT.toUpperCase(Locale.US).startsWith("CODESN:", true)) {
                                        val cloudStorageCard = CloudStorageCard()
                                        cloudStorageCard.content = msg.contentTXT
                                        cloudStorageCard.isVisible = false
                                        msg.cloudStorageCard = cloudStorageCard
                                    }
                                } else if (content.has("cloud_storage_txt")) {//云存卡片
                                    // All four cloud storage fields are required; a missing one
                                    // aborts the remaining parsing through the outer catch.
                                    val cloudStorageObj = content.getJSONObject("cloud_storage_txt")
                                    val cloudStorage = CloudStorage()
                                    cloudStorage.cycleDays = cloudStorageObj.getInt("cycle_days")
                                    cloudStorage.serviceDay = cloudStorageObj.getInt("service_days")
                                    cloudStorage.trialDays = cloudStorageObj.getInt("trial_days")
                                    cloudStorage.trial = cloudStorageObj.getInt("is_trial")
                                    msg.cloudStorage = cloudStorage
                                } else if (content.has("rich_txt")) {
                                    val richTextObj = content.getJSONObject("rich_txt")
                                    val richText = RichText()
                                    richText.title = richTextObj.getString("title")
                                    richText.brief = richTextObj.getString("brief")
                                    richText.img = richTextObj.getString("img")
                                    richText.jumpUrl = richTextObj.getString("jump_url")
                                    msg.talkRichText = richText
                                }
                                talks.add(msg)
                                if (i == count) break
                                i++
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                callback.onTalksLoaded(screen, talks)
            }
        })
    }

    fun registerReceiver() {
        broadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("action_receive_data")
        intentFilter.addAction("TO_GET_TALK_NEW")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps are not delivered; older versions register without that flag.
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    /**
     * 发送文字消息
     */
    fun sendText(screen: Int, content: String) {
        // Fire-and-forget: the result comes back as a screen_say broadcast, which
        // MyBroadcastReceiver reports with sendSuccess true.
        MessageSender.getInstance().sendScreenSay(SocketClient.obtain(context), device.sn, screen, content)
    }

    /**
     * Scans the inclusive index range start..end for unread messages with role 1 and sends their
     * ids in one read receipt for the screen of messages[0]. The list must therefore be non-empty
     * and the indices in bounds; start 2 and end 4 check indices 2, 3 and 4. The returned list
     * lets the caller update those items, because isRead is not changed here.
     */
    fun markMessagesRead(start: Int, end: Int, messages: List<Message>): ArrayList<Message> {
        val screen: Int = messages[0].screen
        val toReveredMessageIdList: MutableList<Long> = java.util.ArrayList()
        val toReadMessages: ArrayList<Message> = ArrayList()
        if (start <= end) {
            for (i in start..end) {
                if (!messages[i].isRead && messages[i].role == 1) {
                    toReveredMessageIdList.add(messages[i].msgID)
                    toReadMessages.add(messages[i])
                    AppLog.logInfo("onScrollStateChanged", messages[i].contentTXT + "__" + messages[i].msgID)
                }
                if (i == end) break
            }
        }
        val idListToRead: LongArray
        // No receipt is sent when nothing in the range qualifies.
        if (toReveredMessageIdList.size > 0) {
            val array = LongArray(toReveredMessageIdList.size)
            for (idx in array.indices) {
                array[idx] = toReveredMessageIdList[idx]
            }
            idListToRead = array
            MessageSender.getInstance().sendReadMessages(SocketClient.obtain(context), device.sn, screen, idListToRead)
            AppLog.logInfo("onScrollStateChanged", idListToRead.toString())
        } else {
            AppLog.logInfo("onScrollStateChanged", "暂无")
        }
        return toReadMessages
    }

    fun fetchLatestMessages() {
        // Asks the server over the socket for this device's newest messages; any replies arrive as
        // broadcasts.
        MessageSender.getInstance().sendScreenReady(SocketClient.obtain(context), device.sn)
    }

    /**
     * Single-message read receipt, used when a push arrives for the screen being viewed.
     */
    fun markMessageRead(message: Message) {
        val screen = message.screen
        val idListToRead = LongArray(1)
        idListToRead[0] = message.msgID
        MessageSender.getInstance().sendReadMessages(SocketClient.obtain(context), device.sn, screen, idListToRead)
    }

    fun unregisterReceiver() {
        // Must be called once for the registration made in init; Android throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(broadcastReceiver)
    }


    @SuppressLint("HandlerLeak")
    class MessageHandler : Handler() {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
        }
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {

        /**
         * Both actions were registered in registerReceiver, and intent is assumed non-null. Any
         * JSON error under action_receive_data is swallowed, so a bad payload is dropped silently.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("action_receive_data" == intent!!.action) {
                try {
                    val str = intent.getStringExtra("extra_data")
                    val jsonObject = JSONObject(str)
                    if (jsonObject.getString("cmd") == "login") {
                        jsonObject.getInt("resultCode")
                    } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "message") {
                        val deviceSN = jsonObject.getString("device_sn")
                        if (device.sn == deviceSN) {
                            AppLog.logDebug("CustomerServiceCenterPresenter", jsonObject.toString())
                            val msg = Message()
                            msg.msgID = jsonObject.getLong("msg_id")
                            msg.questionID = jsonObject.getLong("question_id")
                            msg.deviceSN = jsonObject.getString("device_sn")
                            msg.fromName = jsonObject.getString("from")
                            msg.screen = jsonObject.getInt("screen")
                            msg.role = jsonObject.getInt("role")
                            if (jsonObject.has("expiry_time") && jsonObject.getLong("expiry_time") > 0 && device.buyState == 0) {
                                msg.expiryTime = jsonObject.getLong("expiry_time") * 1000
                            }
                            msg.isBuy = device.buyState != 0
                            var ctime = jsonObject.getString("ctime")
                            try {
                                ServerConfig.zonedDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                                val date = ServerConfig.zonedDateFormat.parse(ctime)
                                ctime = ServerConfig.dateFormat.format(date)
                            } catch (e: Exception) {
                            }
                            msg.time = ctime
                            val content = jsonObject.getJSONObject("content")
                            if (content.has("txt")) {
                                msg.contentTXT = content.getString("txt")
                                if (msg.contentTXT != null && msg.contentTXT.toUpperCase(Locale.US).startsWith("CODESN:", true)) {
                                    val cloudStorageCard = CloudStorageCard()
                                    cloudStorageCard.content = msg.contentTXT
                                    cloudStorageCard.isVisible = false
                                    msg.cloudStorageCard = cloudStorageCard
                                }
                            } else if (content.has("cloud_storage_txt")) {
                                val cloudStorageObj = content.getJSONObject("cloud_storage_txt")
                                val cloudStorage = CloudStorage()
                                cloudStorage.cycleDays = cloudStorageObj.getInt("cycle_days")
                                cloudStorage.serviceDay = cloudStorageObj.getInt("service_days")
                                cloudStorage.trialDays = cloudStorageObj.getInt("trial_days")
                                cloudStorage.trial = cloudStorageObj.getInt("is_trial")
                                msg.cloudStorage = cloudStorage
                            } else if (content.has("rich_txt")) {
                                val richTextObj = content.getJSONObject("rich_txt")
                                val richText = RichText()
                                richText.title = richTextObj.getString("title")
                                richText.brief = richTextObj.getString("brief")
                                richText.img = richTextObj.getString("img")
                                richText.jumpUrl = richTextObj.getString("jump_url")
                                msg.talkRichText = richText
                            }
                            // Reported with sendSuccess false to mark it as an incoming push, then
                            // acknowledged only if its screen is the one last loaded.
                            callback.onMessageReceived(msg, false)
                            if (currentScreen == msg.screen) {
                                markMessageRead(msg)
                            }
                        }
                    } else if (jsonObject.has("cmd") && jsonObject.getString("cmd") == "screen_say" && jsonObject.has("resultCode") && jsonObject.getInt("resultCode") == 0) {
                        val msg = Message()
                        msg.deviceSN = device.sn
                        msg.fromName = DoorbellApplication.appServerUrl
                        msg.role = jsonObject.getInt("role")
                        var time = jsonObject.getString("ctime")
                        try {
                            ServerConfig.zonedDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                            val date = ServerConfig.zonedDateFormat.parse(time)
                            time = ServerConfig.dateFormat.format(date)
                        } catch (e: Exception) {
                        }
                        msg.time = time
                        val contentObj = jsonObject.getJSONObject("content")
                        msg.msgID = contentObj.getLong("msg_id")
                        msg.screen = contentObj.getInt("screen")
                        msg.contentTXT = contentObj.getString("txt")
                        // sendSuccess true tells the view this confirms a message it sent.
                        callback.onMessageReceived(msg, true)
                    }

                } catch (e: Exception) {
                }
            } else if ("TO_GET_TALK_NEW" == intent.action) {
                AppLog.logWarning("CommunicationUtil", "从后台推到前台后取最新消息去")
                // When TO_GET_TALK_NEW arrives, the fetch is delayed by 1600 ms and then runs on
                // the handler's looper thread.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        fetchLatestMessages()
                    }
                }, 1600)
            }
        }
    }

    interface DialoguePresenterCallback {
        /**
         * sendSuccess is true only for screen_say confirmations and false for pushed messages.
         */
        fun onMessageReceived(msg: Message, sendSuccess: Boolean)
        /**
         * Called once per loadTalks, with an empty list when the request fails.
         */
        fun onTalksLoaded(screen: Int, messages: List<Message>?)
    }


}

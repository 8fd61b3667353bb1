/*
 * Builds the JSON commands the client sends to the backend and hands each to a SocketClient, which
 * only queues it; the socket thread in SocketClient writes it later. Every method follows the same
 * steps: make a Packet, build a JSONObject whose "cmd" key names the command, store its text as
 * the packet payload, then call sendPacket. Packet keeps only the payload, so the "cmd" key inside
 * the JSON is what tells the backend which command this is. There is one shared MessageSender,
 * held by a private Holder object and reached through the companion. It holds no state, so calls
 * may come from any thread in any order. Only sendLogin reads stored data, the session_id
 * preference.
 */
package app.doorbell.comm

import android.content.Context
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.PrefsStore
import org.json.JSONArray
import org.json.JSONObject

class  MessageSender  {

    //向后台发送心跳
    fun  sendHeartbeat( comm: SocketClient,  sessionId: String) {
        // The token is whatever session id the caller passes; SocketClient reads it from the
        // session_id preference before each heartbeat.
        val msg = Packet()
        msg.setCmd("heartbeat")

        val obj = JSONObject()
        obj.put("cmd", "heartbeat")
        obj.put("token", sessionId)

        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }


    //向后台加入问题分类
    fun  sendJoinGroup( comm: SocketClient,  id: Int,
                                 type: Int,  appName: String,  appVersion: String) {
        val msg = Packet()
        msg.setCmd("join_group")

        val obj = JSONObject()
        obj.put("cmd", "join_group")
        obj.put("question_id", id)
        obj.put("type", type)
        obj.put("appName", appName)
        obj.put("appVersion", appVersion)

        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }

    //向后台发送登录命令
    fun  sendLogin( comm: SocketClient, context: Context) {
        // If no session_id has been stored, the login carries the default value given here.
        val token = PrefsStore.getPrefString(context,"session_id", "")

        val msg = Packet()
        msg.setCmd("login")

        val obj = JSONObject()
        obj.put("cmd", "login")
        obj.put("token", token)
        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }



    fun  sendScreenReady( comm: SocketClient,  devicesSN: String) {
        val msg = Packet()
        msg.setCmd("screen_ready")

        val obj = JSONObject()
        obj.put("cmd", "screen_ready")
        obj.put("device_sn", devicesSN)
        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }


    //发送文字消息
    fun  sendSay( comm: SocketClient,  appVersion: String,  role: String,
                  questionId: Int,  content: String,  ctime: String) {
        val msg = Packet()
        msg.setCmd("say")
        val obj = JSONObject()
        obj.put("client", "android")
        obj.put("app_version", appVersion)
        obj.put("cmd", "say")
        // The "from" and "role" fields come from application-wide values, not from the arguments.
        obj.put("from", DoorbellApplication.appServerUrl)
        obj.put("question_id", questionId)
        obj.put("ctime", ctime)
        obj.put("role", DoorbellApplication.roleAdmin)

        val subObj = JSONObject()
        val contentObj = JSONObject()
        contentObj.put("txt", content)
        subObj.put("content", contentObj)
        // The text is nested as {"content":{"txt":...}} under a key named by the role argument, so
        // the key changes with the caller's role.
        obj.put(role, subObj)

        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }



    fun  sendScreenSay( comm: SocketClient,  deviceSN: String,
                        screen: Int,  content: String) {
        val msg = Packet()
        msg.setCmd("screen_say")
        val obj = JSONObject()
        obj.put("device_sn", deviceSN)
        obj.put("cmd", "screen_say")
        obj.put("from", DoorbellApplication.appServerUrl)
        obj.put("screen", screen)

        val subObj = JSONObject()
        val contentObj = JSONObject()
        contentObj.put("txt", content)
        // Here the content object goes directly on the top-level object, not under a role key as
        // in sendSay.
        obj.put("content", contentObj)

        msg.payload = obj.toString()
        comm.sendPacket(msg)
    }

    //设置消息已读
    fun  sendReadMessages( comm: SocketClient,  deviceSN: String,
                                    screen: Int,  msgIDs: LongArray)
    {
        val msg = Packet()
        msg.setCmd("screen_read_msg")

        val obj = JSONObject()
        obj.put("cmd", "screen_read_msg")
        obj.put("device_sn", deviceSN)
        obj.put("screen", screen)
        // IDs are copied in array order; an empty LongArray sends an empty msg_id array.
        val jsArray = JSONArray()
        for (id in msgIDs)
        {
            jsArray.put(id)
        }
        obj.put("msg_id", jsArray)
        msg.payload = obj.toString()

        // Logs the same JSON text just stored as the payload, before it is queued.
        AppLog.logDebug("screen_read_msg",obj.toString())
        comm.sendPacket(msg)
    }


/**
 * The JvmName makes Java callers see a static-style instance() getter; getInstance returns the
 * same object.
 */
companion object {
    @get:JvmName("instance")
    val instance = Holder.instance
    fun getInstance() = instance
}

    /**
     * Holds the single MessageSender; the companion reads it once when it is first initialised.
     */
    private object  Holder  {
        val instance = MessageSender()
    }

}

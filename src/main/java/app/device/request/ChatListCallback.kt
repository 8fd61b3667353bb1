/*
 * Handles a chat list response with the same envelope rules as the other array callbacks. A zero
 * resultCode with "content" sends that array with code 0, and any missing, malformed or non-zero
 * result reports -1 with null. The questionId and chatId only tag the log line.
 */
package app.device.request

import android.content.Context
import android.content.Intent
import com.dravivia.doorbell.util.AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Обрабатывает ответ для списка чатов / чата по questionId+chatId.
 * "content" должен быть JSONArray.
 */
class ChatListCallback internal constructor(
    private val sink: EventSink,
    private val questionId: Int,
    private val chatId: Int,
    private val context: Context
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val str = response.body!!.string()
        // The raw body is logged before parsing, so malformed replies still appear in the log.
        AppLog.logInfo("请求chat list:", "questionID=${questionId}__chatID=$chatId\n$str")
        try {
            val obj = JSONObject(str)
            if (!obj.has("resultCode")) {
                sink.onEvent(-1, null); return
            }
            if (obj.getInt("resultCode") == 0 && obj.has("content")) {
                sink.onEvent(0, obj.getJSONArray("content"))
                return
            }
            // 10006 reports failure first, then broadcasts TO_RELOGIN_ACTION.
            if (obj.getInt("resultCode") == 10006) {
                sink.onEvent(-1, null)
                context.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                return
            }
            sink.onEvent(-1, null)
        } catch (e: JSONException) {
            // A non-integer resultCode or a non-array "content" also ends here.
            e.printStackTrace()
            sink.onEvent(-1, null)
        }
    }
}

/*
 * Unwraps the "content" object from a JSON envelope and sends it to the sink with code 0. A
 * missing resultCode, a non-zero code, a missing or non-object "content", or an unparseable body
 * each report -1 with null. Code 10006 additionally broadcasts TO_RELOGIN_ACTION.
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
 * Возвращает JSONObject из "content"; при resultCode 10006 шлёт broadcast TO_RELOGIN_ACTION.
 */
class JsonObjectCallback internal constructor(
    private val sink: EventSink,
    private val context: Context
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val str = response.body!!.string()
        AppLog.logInfo("请求返回", str)
        try {
            val obj = JSONObject(str)
            if (!obj.has("resultCode")) {
                sink.onEvent(-1, null); return
            }
            // Example: {"resultCode":0,"content":{"id":5}} sends onEvent(0, {"id":5}), while
            // {"resultCode":0,"content":[]} throws in getJSONObject and lands in the catch.
            if (obj.getInt("resultCode") == 0 && obj.has("content")) {
                sink.onEvent(0, obj.getJSONObject("content"))
                return
            }
            if (obj.getInt("resultCode") == 10006) {
                sink.onEvent(-1, null)
                context.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                return
            }
            sink.onEvent(-1, null)
        } catch (e: JSONException) {
            e.printStackTrace()
            sink.onEvent(-1, null)
        }
    }
}

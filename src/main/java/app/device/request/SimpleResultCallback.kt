/*
 * Reports success or failure only, never a payload: a zero resultCode together with a "content"
 * key sends code 0 with null, and other outcomes send -1 with null.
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
 * Уведомляет успех/ошибку для простого resultCode check.
 */
class SimpleResultCallback internal constructor(
    private val sink: EventSink,
    private val context: Context
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val str: String = response.body!!.string()
        AppLog.logInfo("请求返回", str)
        try {
            val obj = JSONObject(str)
            if (!obj.has("resultCode")) {
                sink.onEvent(-1, null)
                return
            }
            // The "content" key must be present even though its value is not used, so
            // {"resultCode":0} alone falls through to -1.
            if (obj.getInt("resultCode") == 0 && obj.has("content")) {
                sink.onEvent(0, null)
                return
            }
            // 10006 also broadcasts TO_RELOGIN_ACTION, after the sink is told.
            if (obj.getInt("resultCode") == 10006) {
                sink.onEvent(-1, null)
                context.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                return
            }
            sink.onEvent(-1, null)
        } catch (e: JSONException) {
            // Reached for unparseable bodies or a non-integer resultCode.
            e.printStackTrace()
            sink.onEvent(-1, null)
        }
    }
}

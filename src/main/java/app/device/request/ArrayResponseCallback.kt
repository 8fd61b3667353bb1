/*
 * Parses an HTTP response body as a JSON envelope and forwards the "content" array to the sink
 * with code 0; every other outcome reports -1 with null, including transport failures. For
 * example, {"resultCode":0,"content":[1,2]} yields onEvent(0, [1,2]), while resultCode 0 without
 * "content" falls through to -1.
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
 * Распознаёт кейс: resultCode ок и "content" — JSONArray.
 */
class ArrayResponseCallback internal constructor(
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
            if (obj.getInt("resultCode") == 0 && obj.has("content")) {
                val items = obj.getJSONArray("content")
                sink.onEvent(0, items)
                return
            }
            // Code 10006 notifies the sink first, then broadcasts TO_RELOGIN_ACTION through the
            // supplied Context.
            if (obj.getInt("resultCode") == 10006) {
                sink.onEvent(-1, null)
                context.sendBroadcast(Intent().setAction("TO_RELOGIN_ACTION"))
                return
            }
            sink.onEvent(-1, null)
        } catch (e: JSONException) {
            // Also reached when "content" is present but is not an array, because getJSONArray
            // throws.
            e.printStackTrace()
            sink.onEvent(-1, null)
        }
    }
}

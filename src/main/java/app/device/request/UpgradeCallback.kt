/*
 * Handles the upgrade response: it logs the body, parses it and passes the content object to the
 * sink with code 0 on success. Result code 10006 reports -1 and broadcasts TO_RELOGIN_ACTION
 * through the stored context; other outcomes report -1.
 */
package app.device.request

import android.content.Context
import android.content.Intent
import com.dravivia.doorbell.util.AppLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class UpgradeCallback constructor(private val eventSink: EventSink, private val context: Context) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val resp = response.body!!.string()
        AppLog.logInfo("请求升级:", "res=$resp")
        try {
            val json = JSONObject(resp)
            if (json.has("resultCode")) {
                // Both resultCode 0 and a content key are required; resultCode 0 with no content
                // skips the 10006 branch and reports -1.
                if (json.getInt("resultCode") == 0 && json.has("content")) {

                    // Content that is present but not an object makes getJSONObject throw, and the
                    // catch reports -1.
                    val conObj = json.getJSONObject("content")
                    eventSink.onEvent(0, conObj)
                } else if (json.getInt("resultCode") == 10006) {
                    eventSink.onEvent(-1, null)
                    val toReloginIntent = Intent()
                    context.sendBroadcast(toReloginIntent.setAction("TO_RELOGIN_ACTION"))
                } else {
                    eventSink.onEvent(-1, null)
                }
            } else {
                eventSink.onEvent(-1, null)
            }
        } catch (e: JSONException) {
            // A parse error here still tells the sink -1.
            e.printStackTrace()
            eventSink.onEvent(-1, null)
        }

    }
}

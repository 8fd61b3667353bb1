/*
 * Reports the outcome of a cloud-storage upgrade request to the sink: code 0 with the whole JSON
 * object when resultCode is 0, otherwise -1 with null.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class CloudStorageUpgradeCallback constructor(private val eventSink: EventSink) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    override fun onResponse(call: Call, response: Response) {
        // Catching Exception rather than JSONException means a missing body or a non-integer
        // resultCode also ends in -1 instead of escaping the callback.
        try {
            val result = response.body!!.string()
            AppLog.logInfo("upgradeSDCardToCloudStorage", result)
            val json = JSONObject(result)
            if (json.has("resultCode")) {
                if (json.getInt("resultCode") == 0) {
                    eventSink.onEvent(0, json)
                } else {
                    eventSink.onEvent(-1, null)
                }
            } else {
                eventSink.onEvent(-1, null)
            }
        } catch (e: Exception) {
            eventSink.onEvent(-1, null)
        }
    }
}

/*
 * Handles the time-zone update response: it logs the body, parses it and reports the whole JSON
 * object with code 0 on success. Result code 10006 additionally broadcasts a TO_RELOGIN_ACTION
 * intent through the supplied context.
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

class DeviceTimeZoneCallback constructor(
    private val eventSink: EventSink,
    private val context: Context
) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val resp = response.body!!.string()
        AppLog.logInfo("请求返回", "updateDeviceTimeZone=$resp")
        val json = try {
            JSONObject(resp)
        } catch (e: JSONException) {
            eventSink.onEvent(-1, null)
            return
        }
        if (json.has("resultCode")) {
            // Success needs both resultCode 0 and a content key; for example, resultCode 0 without
            // content skips the 10006 branch and reports -1.
            if (json.getInt("resultCode") == 0 && json.has("content")) {
                eventSink.onEvent(0, json)
            } else if (json.getInt("resultCode") == 10006) {
                // The sink hears -1 before the broadcast is sent.
                eventSink.onEvent(-1, null)
                val toReloginIntent = Intent()
                context.sendBroadcast(toReloginIntent.setAction("TO_RELOGIN_ACTION"))
            } else {
                eventSink.onEvent(-1, null)
            }
        } else {
            eventSink.onEvent(-1, null)
        }
    }
}

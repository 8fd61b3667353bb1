/*
 * Parses the device configuration response. When resultCode is 0 and "content" exists, it passes
 * the whole envelope to the sink with code 0, so the caller reads the fields itself; otherwise it
 * sends -1 with null.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Возвращает JSONObject целиком, без разворачивания "content";
 * вызывающий сам разбирает поля.
 */
class DeviceConfigCallback internal constructor(private val sink: EventSink) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val str = response.body!!.string()
        val obj = try {
            JSONObject(str)
        } catch (e: JSONException) {
            // A body that is not JSON returns here, before anything is logged.
            sink.onEvent(-1, null)
            return
        }
        AppLog.logInfo("getDeviceConfigsFromServer", obj.toString())
        if (obj.has("resultCode") && obj.getInt("resultCode") == 0 && obj.has("content")) {
            sink.onEvent(0, obj)
        } else {
            sink.onEvent(-1, null)
        }
    }
}

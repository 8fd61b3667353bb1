/*
 * Forwards the whole parsed response to the sink with code 0 without looking at resultCode, so an
 * error envelope still counts as success here. A null body, unparseable JSON or any other
 * exception becomes -1 with null.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Испускает весь разобранный JSON-объект без разворачивания "content".
 */
class DevicesResponseCallback internal constructor(
    private val sink: EventSink
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val body = response.body
            if (body != null) {
                val string = body.string()
                AppLog.logInfo("DevicesPresenter", "response.body().toString=$string")
                sink.onEvent(0, JSONObject(string))
            } else {
                AppLog.logInfo("DevicesPresenter", "response.body() null")
                sink.onEvent(-1, null)
            }
        } catch (e: Exception) {
            // Catching Exception rather than JSONException also covers failures while reading the
            // body.
            AppLog.logInfo("DevicesPresenter", "reportPayResultTo=$e")
            sink.onEvent(-1, null)
        }
    }
}

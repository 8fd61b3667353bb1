/*
 * Sends the parsed response object to the sink with code 0 whatever its resultCode. Transport
 * failures, an unreadable body or non-JSON text each send -1 with null.
 */
package app.device.request

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Возвращает разобранный JSONObject без проверки resultCode.
 */
class RawJsonCallback internal constructor(
    private val sink: EventSink
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val obj = JSONObject(response.body!!.string())
            sink.onEvent(0, obj)
        } catch (e: Exception) {
            sink.onEvent(-1, null)
        }
    }
}

/*
 * Parses the body and sends the resulting JSONObject to the sink with code 0 without inspecting
 * resultCode. A transport failure, or any exception while reading or parsing, sends -1 with null.
 */
package app.device.request

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Возвращает необёрнутый JSONObject (никакого разбора resultCode).
 */
class JsonResponseCallback internal constructor(
    private val sink: EventSink
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            val str = response.body!!.string()
            sink.onEvent(0, JSONObject(str))
        } catch (e: Exception) {
            sink.onEvent(-1, null)
        }
    }
}

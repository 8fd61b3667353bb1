/*
 * Parses the response body and forwards any JSON object with code 0 without checking resultCode;
 * network or parse errors report -1.
 */
package app.device.request

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

class JsonResultCallback constructor(private val eventSink: EventSink) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    override fun onResponse(call: Call, response: Response) {

        // Catching Exception also covers a missing body.
        try {
            val json = JSONObject(response.body!!.string())
            eventSink.onEvent(0, json)
        } catch (e: Exception) {
            eventSink.onEvent(-1, null)
        }
    }
}

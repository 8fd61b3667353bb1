/*
 * Reports the whole JSON object with code 0 when the body parses and resultCode is 0, and -1 with
 * null otherwise.
 */
package app.device.request

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ResultJsonCallback constructor(private val eventSink: EventSink) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        val resp = response.body!!.string()
        try {
            val json = JSONObject(resp)
            // The has check runs first, so a missing resultCode gives -1 without getInt throwing;
            // a non-integer value throws and is caught below.
            if (json.has("resultCode") && json.getInt("resultCode") == 0) {
                eventSink.onEvent(0, json)
            } else {
                eventSink.onEvent(-1, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            eventSink.onEvent(-1, null)
        }

    }
}

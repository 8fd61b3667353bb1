/*
 * Parses an OkHttp response body and hands only its content object to the sink when resultCode is
 * 0; every other outcome reports -1 with null.
 */
package app.device.request

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class ContentObjectCallback constructor(private val eventSink: EventSink) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        val resp = response.body!!.string()
        try {
            val json = JSONObject(resp)
            if (json.has("resultCode")) {
                // A non-integer resultCode or a content value that is not an object throws
                // JSONException, which the catch below turns into -1.
                if (json.getInt("resultCode") == 0 && json.has("content") && json.getJSONObject("content") != null) {
                    val conObj = json.getJSONObject("content")
                    eventSink.onEvent(0, conObj)
                } else {
                    eventSink.onEvent(-1, null)
                }
            } else {
                eventSink.onEvent(-1, null)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            eventSink.onEvent(-1, null)
        }

    }
}

/*
 * Sends the content array of a parsed response to the sink with code 0; onStart reports -1 with
 * null.
 */
package app.device.request

import org.json.JSONObject

class ContentArrayForwarder constructor(private val eventSink: EventSink) : ResponseCallback {
    override fun onStart() {
        eventSink.onEvent(-1, null)
    }

    override fun onResponse(jsonObject: JSONObject) {
        eventSink.onEvent(0, jsonObject.getJSONArray("content"))
    }
}

/*
 * Emits each JSONObject it is given to the sink with code 0, while onStart emits -1 with null.
 */
package app.device.request

import org.json.JSONObject

/**
 * Испускает весь JSONObject downstream.
 */
class PassThroughJsonHandler internal constructor(
    private val sink: EventSink
) : ResponseCallback {
    override fun onStart() {
        sink.onEvent(-1, null)
    }

    override fun onResponse(jsonObject: JSONObject) {
        sink.onEvent(0, jsonObject)
    }
}

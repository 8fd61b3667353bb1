/*
 * Passes each parsed JSONObject to the sink unchanged with code 0, while onStart emits -1 with
 * null.
 */
package app.device.request

import org.json.JSONObject

/**
 * Переносит каждый parsed JSONObject downstream без модификации.
 */
class ForwardJsonHandler internal constructor(
    private val sink: EventSink
) : ResponseCallback {
    override fun onStart() {
        sink.onEvent(-1, null)
    }

    override fun onResponse(jsonObject: JSONObject) {
        sink.onEvent(0, jsonObject)
    }
}

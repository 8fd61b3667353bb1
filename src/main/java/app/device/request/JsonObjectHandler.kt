/*
 * Hands the JSONObject it receives to the sink with code 0, and onStart emits -1 with null.
 */
package app.device.request

import org.json.JSONObject

/**
 * Возвращает JSONObject как есть.
 */
class JsonObjectHandler internal constructor(
    private val sink: EventSink
) : ResponseCallback {
    override fun onStart() {
        sink.onEvent(-1, null)
    }

    override fun onResponse(jsonObject: JSONObject) {
        sink.onEvent(0, jsonObject)
    }
}

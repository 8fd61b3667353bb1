/*
 * Adapts the ResponseCallback interface to the sink: onStart emits -1 with null, and onResponse
 * unwraps the "content" array and emits it with code 0.
 */
package app.device.request

import org.json.JSONException
import org.json.JSONObject

/**
 * Обёрнутый JSON-объект, содержащий ключ "content" с JSONArray.
 */
class ContentArrayHandler internal constructor(
    private val sink: EventSink
) : ResponseCallback {
    override fun onStart() {
        sink.onEvent(-1, null)
    }

    @Throws(JSONException::class)
    override fun onResponse(jsonObject: JSONObject) {
        val json = jsonObject.getJSONArray("content")
        sink.onEvent(0, json)
    }
}

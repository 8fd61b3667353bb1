/*
 * Request callback pair: onStart signals the start, and onResponse receives the JSON reply and may
 * throw JSONException.
 */
package app.device.request

import org.json.JSONException
import org.json.JSONObject

interface ResponseCallback {
    @Throws(JSONException::class)
    fun onResponse(response: JSONObject)

    fun onStart()
}

/*
 * Closes the progress dialog, parses an OkHttp response body as a JSON object and passes its
 * content array to the sink; network failures and unparseable bodies report -1 with null.
 */
package app.device.request

import com.dravivia.doorbell.widget.ProgressDialogManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ArrayResponseCallback2 constructor(private val eventSink: EventSink) : Callback {

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        ProgressDialogManager.dismissDialog()
        val resp = response.body!!.string()
        var jsonArray: JSONArray? = null
        try {
            val json = JSONObject(resp)
            if (json.has("resultCode")) {
                // Only resultCode 0 with a content key fills the array; any other case still ends
                // in code 0 with a null array, e.g. resultCode 3 yields (0, null), while content
                // that is not an array throws and gives -1.
                if (json.getInt("resultCode") == 0) {
                    if (json.has("content")) {
                        jsonArray = json.getJSONArray("content")
                    }
                }
            }
        } catch (e: JSONException) {
            eventSink.onEvent(-1, null)
            return
        }
        eventSink.onEvent(0, jsonArray)
    }

    override fun onFailure(call: Call, e: IOException) {
        eventSink.onEvent(-1, null)
    }
}

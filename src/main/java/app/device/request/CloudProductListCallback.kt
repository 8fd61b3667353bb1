/*
 * Reports the cloud product list to the sink. A zero resultCode with a "content" object sends that
 * object with code 0, and anything else sends -1 with null. The progress dialog is dismissed as
 * soon as any HTTP response arrives, before the body is read.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.widget.ProgressDialogManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Уведомляет успех/ошибку для getCloudProductList (проверка resultCode, затем "content").
 */
class CloudProductListCallback internal constructor(private val sink: EventSink) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        ProgressDialogManager.dismissDialog()
        val str: String = response.body!!.string()
        val content: JSONObject?
        try {
            val obj = JSONObject(str)
            AppLog.logInfo("getCloudProductList", obj.toString())

            // content stays null when any of the three checks fails, which selects the -1 branch
            // below.
            content = if (obj.has("resultCode") && obj.getInt("resultCode") == 0 && obj.has("content")) {
                obj.getJSONObject("content")
            } else {
                null
            }
        } catch (e: JSONException) {
            // A malformed body or a non-object "content" returns early with -1.
            sink.onEvent(-1, null)
            return
        }
        if (content != null) {
            sink.onEvent(0, content)
        } else {
            sink.onEvent(-1, null)
        }
    }
}

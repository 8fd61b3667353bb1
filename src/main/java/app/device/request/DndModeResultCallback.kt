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
 * Сообщает success/error для setDNDMode; закрывает progress-dialog.
 */
class DndModeResultCallback internal constructor(private val sink: EventSink) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        ProgressDialogManager.dismissDialog()
        sink.onEvent(-1, null)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // Closed on any HTTP response, before parsing; a transport failure closes it too.
        ProgressDialogManager.dismissDialog()
        val str: String = response.body!!.string()
        val obj = try {
            JSONObject(str)
        } catch (e: JSONException) {
            sink.onEvent(-1, null)
            return
        }
        AppLog.logInfo("setDNDMode", obj.toString())

        // Success depends on resultCode 0 alone; "content" is neither required nor forwarded.
        if (obj.has("resultCode") && obj.getInt("resultCode") == 0) {
            // DND change applied -- notify for any downstream listeners
            sink.onEvent(0, null)
        } else {
            sink.onEvent(-1, null)
        }
    }
}

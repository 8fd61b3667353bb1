/*
 * Logs the body of a property update response and ignores network failures; no result is passed on
 * to any caller.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PropertyUpdateCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {

    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        AppLog.logInfo("请求返回", "updateProperty=" + response.body!!.string())
    }
}

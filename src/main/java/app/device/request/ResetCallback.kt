/*
 * Once the server answers with any status, assigns an empty string to DoorbellApplication.lastSsid
 * and closes the response. Transport failures are ignored and leave lastSsid unchanged.
 */
package app.device.request

import com.dravivia.doorbell.DoorbellApplication
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Очищает DoorbellApplication.lastSsid после ответа сервера.
 * Ошибки запроса игнорируются.
 */
class ResetCallback internal constructor() : Callback {
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        DoorbellApplication.lastSsid = ""
        response.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        // silent
    }
}

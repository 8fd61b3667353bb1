/*
 * Logs the body of a volume update response; network failures are dropped and nothing is reported
 * onward.
 */
package app.device.request

import com.dravivia.doorbell.util.AppLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 音量 回调
 */
class VolumeUpdateCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        //无须处理
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The body is read only to build this log line.
        AppLog.logInfo("请求返回", "updateDeviceVolume=" + response.body!!.string())
    }
}

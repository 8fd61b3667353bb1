package com.dravivia.onlinehelp.views

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Toast
import app.device.request.EventSink
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.onlinehelp.bean.Message
import com.ren68.rexing.R
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class CustomerServiceCenter {
    /**
     * 处理绑定key码请求的返回结果
     */
    internal inner class ServiceResponseCallback(
        private val sn: String?,
        private val position: Int,
        private val message: Message
    ) :
        EventSink {
        /**
         * Every view change below is posted through runOnUiThread rather than done in place.
         */
        override fun onEvent(code: Int, data: Any?) {
            // The progress dialog is dismissed on every outcome, before anything else.
            runOnUiThread { ProgressDialogManager.dismissDialog() }
            if (code == 0) {
                // The fail text stays when resultCode is missing or not listed below.
                var keyCode = R.string.cd_key_tips_fail


                try {
                    // Only JSONException is caught, so data that is null or not a JSONObject makes
                    // this cast throw out of onEvent.
                    val responseData = data as JSONObject
                    if (responseData.has("resultCode")) {
                        val resultCode = responseData.getInt("resultCode")
                        when (resultCode) {
                            0 -> {
                                // The cache key is "CODESN:" plus the SN uppercased under
                                // Locale.US, so "ab12" gives "CODESN:AB12" on any phone locale. A
                                // null sn throws here.
                                keyCode = R.string.cd_key_tips_success
                                // 0 表示key码可用 success

                                // 收到成功，清除前端对key码的缓存
                                DoorbellApplication.devicesJsonCache
                                    .remove("CODESN:" + sn!!.uppercase(Locale.US))

                                // position is read against the adapter of whichever screen is
                                // current when this runs. Values other than 0 to 3 update no row.
                                runOnUiThread(java.lang.Runnable {
                                    if (this@CustomerServiceCenter.currentScreen == 0) {
                                        val talk = this@CustomerServiceCenter.serviceAdapter.talks
                                            .get(position)
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.serviceAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 1) {
                                        val talk = this@CustomerServiceCenter.evaluationAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.evaluationAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 2) {
                                        val talk = this@CustomerServiceCenter.advertiseAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.advertiseAdapter
                                            .notifyItemChanged(position)
                                    } else if (this@CustomerServiceCenter.currentScreen == 3) {
                                        val talk = this@CustomerServiceCenter.satisfactionAdapter
                                            .talks[position]
                                        (talk as Message).isAsync = false
                                        this@CustomerServiceCenter.satisfactionAdapter
                                            .notifyItemChanged(position)
                                    }
                                })
                            }

                            10006, 10100 -> keyCode = R.string.session_wrong_time_out
                            // 10006 10100 表示session wrong 时间过期

                            10203 -> keyCode = R.string.cd_key_tips_wrong

                            // 10079 shows the same text as 10203.
                            10079 -> keyCode = R.string.cd_key_tips_wrong
                        }
                    }

                    // The tip dialog appears for every parsed reply, success or not.
                    runOnUiThread(java.lang.Runnable {
                        this@CustomerServiceCenter.showTipDialog(message, keyCode)
                    })
                } catch (e: JSONException) {
                    // If parsing fails, no dialog or toast is shown; only the progress dialog was
                    // dismissed.
                    e.printStackTrace()
                }
            } else {
                // A nonzero code shows only a toast, and the message row keeps its isAsync state.
                runOnUiThread { Toast.makeText(this@CustomerServiceCenter, R.string.cd_key_tips_fail, Toast.LENGTH_LONG).show() }
            }
        }

    }

    /**
     * Each DismissDialogListener closes the AlertDialog passed to its constructor, not the
     * DialogInterface given to onClick. All five act the same.
     */
    internal class DismissDialogListener1(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener2(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener3(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener4(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            this.dialog.dismiss()
        }
    }

    internal class DismissDialogListener5(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        /**
         * This listener alone accepts a null DialogInterface, which it ignores.
         */
        override fun onClick(p0: DialogInterface?, p1: Int) {
            dialog.dismiss()
        }

    }
}

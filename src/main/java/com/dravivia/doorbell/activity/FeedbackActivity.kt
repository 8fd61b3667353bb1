/*
 * Sends the user's feedback text to the server and reports the outcome. Tapping the send image
 * button reads the text field and, if it is not empty, calls postFeedback. That method posts a
 * form through ApiClient's OkHttp client, and the resultCode in the JSON reply picks a success,
 * denied or network-error toast. The title-bar right button is hidden; sending goes through its
 * own button instead.
 */
package com.dravivia.doorbell.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.ren68.rexing.R
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val decorView: View = window.decorView
        val option: Int = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option

        findViewById<TextView>(id.activity_title).text = resources.getText(R.string.feedback_title)
        findViewById<Button>(id.btn_right).text = resources.getText(R.string.feedback_send)

        findViewById<ImageButton>(id.btn_left).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<Button>(id.btn_right).visibility = View.INVISIBLE
        findViewById<ImageButton>(id.feedback_send).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                var content: String = findViewById<EditText>(id.et_feedback).text.toString()
                // An empty field does nothing: no request and no message.
                if (!TextUtils.isEmpty(content)) {
                    postFeedback(content)
                }
            }
        })
    }

    /**
     * Form fields are sessionId from preferences (empty if none is stored), the content, os fixed
     * at "2" and the app version name. The call is asynchronous, and OkHttp runs both callbacks on
     * a background thread, so each UI change is posted with runOnUiThread.
     */
    private fun postFeedback(content: String) {
        val sessionId: String = PrefsStore.getPrefString(this, "session_id", "")
        val url: String = ApiClient.FEEDBACK_URL
        val formBody: FormBody = FormBody.Builder().add("sessionId", sessionId)
                .add("content", content)
                .add("os", "2")
                .add("version", DoorbellApplication.mCurrentAPKVersionName)
                .build()
        val request = ApiClient.requestBuilder().url(url).post(formBody).build()
        ApiClient.httpClient(this).newCall(request).enqueue(object: Callback {
            // Any transport failure, such as no connectivity or a timeout, shows the network error
            // toast and leaves the text in place.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread(object: Runnable {
                    override fun run() {
                        Toast.makeText(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                        ProgressDialogManager.dismissDialog()
                    }

                })
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read here on the OkHttp thread because string() performs I/O that
                // must not run on the UI thread; the !! throws if the response has no body.
                var strRetVal = response.body!!.string()
                runOnUiThread(object: Runnable {
                    override fun run() {
                        ProgressDialogManager.dismissDialog()
                        try {
                            val data = JSONObject(strRetVal)
                            AppLog.logInfo("feedback", data.toString())

                            // resultCode 0 shows save_success and closes the screen. 10030 shows
                            // feedback_deny and keeps the screen open. A missing key or any other
                            // code shows net_error.
                            if (data.has("resultCode") && data.getInt("resultCode") == 0) {
                                Toast.makeText(this@FeedbackActivity, R.string.save_success, Toast.LENGTH_LONG).show()
                                finish()
                            } else if (data.has("resultCode") && data.getInt("resultCode") == 10030) {
                                Toast.makeText(this@FeedbackActivity, R.string.feedback_deny, Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Toast.makeText(this@FeedbackActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                })
            }
        })
    }
}

/*
 * Shows one shared device with the accounts it is shared with, and lets the owner delete shares,
 * transfer the device, or share it by QR code or email. onCreate reads the device from the intent
 * and wires every button. onResume reloads the share list into emailList, which the adapter
 * displays from the same list object. Each network call is queued on the OkHttp client and shows a
 * progress dialog first; its callback hops back with runOnUiThread to dismiss the dialog and
 * update views. selectedEmails is filled by the click handlers and read by the delete callback,
 * which removes those entries from emailList on success.
 */
package com.dravivia.doorbell.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.request.DoorbellApi
import app.device.request.EventSink
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dravivia.doorbell.DoorbellApplication
import com.ren68.rexing.R
import com.dravivia.doorbell.adapter.DeviceShareAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.ShareEmail
import com.dravivia.doorbell.util.AppUtils
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.doorbell.widget.SpaceItemDecoration
import okhttp3.Call
import okhttp3.Callback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Its state is set in onCreate, and onResume depends on it: device is lateinit, so the share-list
 * request in onResume needs onCreate to have assigned it first.
 */
class ShareDeviceActivity : BaseActivity() {

    private var layoutManager: LinearLayoutManager? = null
    /**
     * Read from the "DEVICE_EXTRA" intent extra. Its serial number is part of every request URL,
     * and it is forwarded to the email, QR and transfer screens.
     */
    lateinit var device: Device
    lateinit var shareEmailAdapter: DeviceShareAdapter
    /**
     * The same list instance backs shareEmailAdapter, so any change here must be followed by
     * notifyDataSetChanged. onResume refills it, a successful delete removes entries, and the
     * current contents are passed to TransferDeviceActivity.
     */
    val emailList = ArrayList<ShareEmail>()
    /**
     * Holds the entries that a pending delete targets. It is rebuilt by the delete button or by an
     * adapter item action, and sendDeleteShare's success callback removes exactly these entries
     * from emailList.
     */
    val selectedEmails: MutableList<ShareEmail> = ArrayList()
    /**
     * Captured once from top_views and mutated on every animation frame, so the expand animation
     * resizes that same params object.
     */
    lateinit var layoutParams: RelativeLayout.LayoutParams

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        val decorView = window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_share_device)
        // The !! throws if the extra is absent, so every caller must start this activity with a
        // Device under "DEVICE_EXTRA".
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        val options = RequestOptions()
        // 使用设备类型图标
        options.placeholder(DoorbellApplication.getDeviceIconRes(device.getDeviceType(), false))
        // Placeholder and error share one icon, so the device-type icon shows while the image URL
        // loads and stays if the load fails.
        options.error(DoorbellApplication.getDeviceIconRes(device.getDeviceType(), false))
        val image = findViewById<View>(R.id.main_device_img) as ImageView
        Glide.with(this).load(device.getImageUrl()).apply(options).into(image)
        val title = findViewById<View>(R.id.activity_title) as TextView
        title.text = getString(R.string.param_share_device)
        val btnRight = findViewById<View>(R.id.btn_right) as Button
        btnRight.visibility = View.INVISIBLE
        // A row action on an unchecked entry asks to transfer the device to that email. On a
        // checked entry it asks to delete that share, and it first resets selectedEmails to that
        // single entry so a successful delete removes only that row.
        shareEmailAdapter = DeviceShareAdapter(this, emailList, object : DeviceShareAdapter.DeviceActionListener {
            override fun onItemAction(position: Int) {
                if (!emailList.get(position).isChecked()) {
                    showConfirmDialog(false, emailList.get(position).getEmail())
                } else {
                    selectedEmails.clear()
                    selectedEmails.add(emailList.get(position))
                    showConfirmDialog(true, emailList.get(position).getEmail())
                }
            }
        })
        layoutManager = LinearLayoutManager(this)
        val shareList = findViewById<View>(R.id.share_list) as RecyclerView
        shareList.layoutManager = layoutManager
        shareList.adapter = shareEmailAdapter
        shareList.addItemDecoration(SpaceItemDecoration(ScreenUtils.dip2px(this, 8f)))
        // The owner label is overwritten only when a login name is stored; otherwise the layout's
        // own text stays.
        val loginAccount = PrefsStore.getPrefString(this, "login_username", "")
        if (!TextUtils.isEmpty(loginAccount)) {
            val shareOwner = findViewById<View>(R.id.share_device_owner_name) as TextView
            shareOwner.text = loginAccount
        }
        findViewById<View>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val main = shareEmailAdapter.items
                // The selection is rebuilt from the adapter's current checked items on every tap.
                // If nothing is checked, the handler returns without a request or a progress
                // dialog.
                selectedEmails.clear()
                if (main != null && main.size > 0) {
                    for (shareEmail in main) {
                        if (shareEmail.isChecked()) {
                            selectedEmails.add(shareEmail)
                        }
                    }
                }
                if (selectedEmails.size <= 0) {
                    return
                } else {
                    var shareEmail = ""
                    for (i in 0 until selectedEmails.size) {
                        shareEmail = if (i != selectedEmails.size - 1) shareEmail + selectedEmails.get(i).getEmail() + "," else shareEmail + selectedEmails.get(i).getEmail()
                    }
                    // The progress dialog is shown before the request is queued; only the request
                    // callbacks dismiss it.
                    ProgressDialogManager.showProgress(this@ShareDeviceActivity, R.string.loading)
                    sendDeleteShare(shareEmail)
                }
            }
        })
        findViewById<View>(R.id.share_qrcode_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The device serial number is passed as shareQrCode's argument, so it fills the
                // second path segment of the QR request.
                shareQrCode(device.getSn())
            }
        })
        findViewById<View>(R.id.share_email_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val selectEmailShare = Intent(this@ShareDeviceActivity, ShareDeviceByEmail::class.java)
                selectEmailShare.putExtra("DEVICE_EXTRA", device)
                startActivity(selectEmailShare)
            }
        })
        findViewById<View>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val topView = findViewById<View>(R.id.top_views) as RelativeLayout
        layoutParams = topView.layoutParams as RelativeLayout.LayoutParams
        btnRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The animation grows top_views from height 0 to the pixel value
                // ScreenUtils.dip2px returns for 220 dp, over 200 ms.
                val topValueAnimator = ValueAnimator
                        .ofInt(0, ScreenUtils.dip2px(this@ShareDeviceActivity, 220f))
                topValueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        // Reassigning layoutParams to the view on each frame is what makes it
                        // request a new layout at the new height.
                        layoutParams.height = animation.animatedValue as Int
                        val viewGroup = findViewById<View>(R.id.top_views) as RelativeLayout
                        viewGroup.layoutParams = layoutParams
                    }
                })
                topValueAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Only after the expansion finishes are the transfer views hidden and every
                    // email marked checked.
                    override fun onAnimationEnd(animation: Animator) {
                        (findViewById<View>(R.id.transfer_views) as RelativeLayout).visibility = View.GONE
                        setAllEmailsChecked(true)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                })
                topValueAnimator.duration = 200
                topValueAnimator.start()
                (findViewById<View>(R.id.btn_right)).visibility = View.GONE
            }
        })
        val transferBtn = findViewById<View>(R.id.device_manage_transfer_views) as ImageButton
        transferBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@ShareDeviceActivity, TransferDeviceActivity::class.java)
                intent.putExtra("DEVICE_EXTRA", device)
                intent.putExtra("EXTRA_SHARE_EMAIL_LIST", emailList)
                startActivity(intent)
            }
        })
        val tansferAccountET = findViewById<View>(R.id.transfer_et) as EditText
        (findViewById<View>(R.id.transfer)).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checks run in this order: an empty input shows account_input_accout, an invalid
                // email shows account_illegal, and an email equal to the stored login name,
                // ignoring case, shows param_share_owned. Only input that passes all three starts
                // a transfer.
                val account = tansferAccountET.text.toString().trim()
                if (!TextUtils.isEmpty(account)) {
                    if (AppUtils.isValidEmail(account)) {
                        val sharedAccount = PrefsStore.getPrefString(this@ShareDeviceActivity, "login_username", "")
                        if (!TextUtils.isEmpty(sharedAccount) && account.equals(sharedAccount, ignoreCase = true)) {
                            Toast.makeText(this@ShareDeviceActivity, R.string.param_share_owned, Toast.LENGTH_LONG).show()
                        } else {
                            ProgressDialogManager.showProgress(this@ShareDeviceActivity, R.string.loading)
                            sendTransferRequest(account)
                        }
                    } else {
                        Toast.makeText(this@ShareDeviceActivity, R.string.account_illegal, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(this@ShareDeviceActivity, R.string.account_input_accout, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Builds a GET URL from the session id, the device serial number and the comma-joined emails.
     * The caller must already have shown the progress dialog, because both callbacks dismiss it.
     */
    private fun sendDeleteShare(share_email: String) {
        val sessionId = PrefsStore.getPrefString(this,
                "session_id", "")
        val url = (ApiClient.DELETE_SHARE_URL + sessionId + "/" + device.getSn()
                + "/" + share_email)
        val request = ApiClient.newRequestBuilder().url(url).get().build()
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A network failure only dismisses the dialog, with no message, and emailList is
                // left unchanged.
                runOnUiThread (HideLoadingRunnable)
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: okhttp3.Response) {
                // The body is read on the OkHttp callback thread before posting, so no network I/O
                // runs on the UI thread.
                val responseData = response.body!!.string()
                runOnUiThread (

                    Runnable() {
                        run() {
                            ProgressDialogManager.dismissDialog()
                            val json = try {
                                JSONObject(responseData)
                            } catch (e: JSONException) {
                                // A body that is not JSON ends the runnable after the dialog is
                                // dismissed, with nothing shown and no rows removed.
                                return@run
                            }
                            if (json.has("resultCode")) {
                                val resultCode = json.getInt("resultCode")
                                if (resultCode == 0) {
                                    // On result code 0, removeAll drops every emailList entry
                                    // equal to one in selectedEmails, then the adapter redraws.
                                    emailList.removeAll(selectedEmails)
                                    shareEmailAdapter.notifyDataSetChanged()
                                }
                            }

                        }
                    } as Runnable
                )
            }
        }
        val call = ApiClient.getHttpClient(this).newCall(request)
        call.enqueue(callback)
    }

    /**
     * Requests a QR key for the value passed in, plus the session id and the app UUID. On success
     * it opens ShareDeviceByQRCode.
     */
    private fun shareQrCode(shareEmail: String) {
        val sessionId = PrefsStore.getPrefString(this,
                "session_id", "")
        val app_uuid = DoorbellApplication.getUuid()
        val url = (ApiClient.SHARE_QRCODE_URL + sessionId
                + "/" + shareEmail + "/" + app_uuid)
        val request = ApiClient.newRequestBuilder().url(url).get().build()
        val callback = object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread (Runnable(){
                    run(){
                        Toast.makeText(this@ShareDeviceActivity, R.string.net_error,
                                Toast.LENGTH_LONG).show()
                        ProgressDialogManager.dismissDialog()
                    }
                })
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: okhttp3.Response) {
                val responseData = response.body!!.string()
                runOnUiThread (Runnable(){
                    run(){
                        ProgressDialogManager.dismissDialog()
                        val json = try {
                            JSONObject(responseData)
                        } catch (e: JSONException) {
                            Toast.makeText(this@ShareDeviceActivity, R.string.net_error,
                                    Toast.LENGTH_LONG).show()
                            return@run
                        }
                        // The success path needs resultCode 0 and a "content" object holding
                        // "qrKey". If that object or its key is missing, the catch below shows
                        // net_error.
                        if (json.has("resultCode") && json.getInt("resultCode") == 0 && json.has("content")) {
                            var qrKey: String? = null
                            try {
                                val contentJson = json
                                        .getJSONObject("content")
                                qrKey = contentJson.getString("qrKey")
                                val extras = JSONObject()
                                // The next screen receives a JSON string with the qrKey, app UUID
                                // and session id, plus the device itself.
                                extras.put("qrkey", qrKey)
                                extras.put("app_id", DoorbellApplication.getUuid())
                                extras.put("session_id", sessionId)
                                val it = Intent(this@ShareDeviceActivity, ShareDeviceByQRCode::class.java)
                                it.putExtra("content", extras.toString())
                                it.putExtra("DEVICE_EXTRA", device)
                                startActivity(it)
                            } catch (e: Exception) {
                                Toast.makeText(this@ShareDeviceActivity, R.string.net_error,
                                        Toast.LENGTH_LONG).show()
                            }
                        } else if (json.getInt("resultCode") == 10006) {
                            // Result code 10006 sends the "TO_RELOGIN_ACTION" broadcast instead of
                            // showing a message here.
                            sendBroadcast(Intent()
                                    .setAction("TO_RELOGIN_ACTION"))
                        } else if (json.getInt("resultCode") == -1) {
                            // Result code -1 shows the server's "msg" text directly, while 10024
                            // shows device_share_max. Any other code shows net_error.
                            Toast.makeText(this@ShareDeviceActivity, json
                                    .getString("msg"), Toast.LENGTH_LONG)
                                    .show()
                        } else if (json.getInt("resultCode") == 10024) {
                            Toast.makeText(this@ShareDeviceActivity, R.string.device_share_max,
                                    Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@ShareDeviceActivity, R.string.net_error,
                                    Toast.LENGTH_LONG).show()
                        }
                    }
                })

            }
        }
        val call = ApiClient.getHttpClient(this).newCall(request)
        call.enqueue(callback)
    }

    /**
     * Builds the title from the delete or transfer_to string, a colon and the email. The true flag
     * selects delete, and false selects transfer.
     */
    private fun showConfirmDialog(isDeletedDevice: Boolean, deleteEmail: String) {
        val alertDialog = android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle(if (isDeletedDevice)
            (resources.getString(R.string.delete) + ":" + deleteEmail)
        else
            (resources.getString(R.string.param_transfer_to) + ":" + deleteEmail))
        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), object: android.content.DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: android.content.DialogInterface?, i: Int) {
                // Confirming shows the progress dialog before the request, which matches how the
                // delete and transfer callbacks dismiss it.
                ProgressDialogManager.showProgress(this@ShareDeviceActivity, R.string.loading)
                if (isDeletedDevice)
                    sendDeleteShare(deleteEmail)
                else
                    sendTransferRequest(deleteEmail)
            }
        })

        // Cancel only closes the dialog; no request is made and selectedEmails keeps whatever it
        // last held.
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), DismissDialogListener(alertDialog))
        alertDialog.show()
    }

    /**
     * Holds the dialog it closes, because the listener is created before the dialog shows and must
     * dismiss that specific instance.
     */
    private class DismissDialogListener(private val dialog: android.app.AlertDialog) : android.content.DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: android.content.DialogInterface?, i: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Sends a GET to transfer the device to user_name, using the session id and device serial
     * number as path segments.
     */
    private fun sendTransferRequest(user_name: String) {
        val sessionId = PrefsStore.getPrefString(this,
                "session_id", "")
        val url = (ApiClient.TRANSFER_DEVICE_URL + sessionId + "/" + device.getSn()
                + "/" + user_name)
        val request = ApiClient.newRequestBuilder().url(url).get().build()
        ApiClient.getHttpClient(this).newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread (Runnable(){
                    run(){
                        Toast.makeText(this@ShareDeviceActivity,
                                R.string.net_error, Toast.LENGTH_LONG).show()
                        ProgressDialogManager.dismissDialog()
                    }
                })

            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: okhttp3.Response) {
                val responseData = response.body!!.string()
                runOnUiThread (Runnable(){
                    run(){
                        ProgressDialogManager.dismissDialog()
                        try {
                            val json = JSONObject(responseData)
                            // Success needs resultCode 0. Any other code, or a body that is not
                            // JSON, shows net_error and keeps this screen open.
                            if (json.has("resultCode") && json.getInt("resultCode") == 0) {
                                // On success, transferDeviceAction is broadcast before the toast
                                // and finish, so other receivers learn of the transfer as this
                                // screen closes.
                                sendBroadcast(Intent(DoorbellApplication.transferDeviceAction))
                                Toast.makeText(this@ShareDeviceActivity,
                                        R.string.param_transfer_succ, Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(
                                        this@ShareDeviceActivity,
                                        R.string.net_error, Toast.LENGTH_LONG)
                                        .show()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            Toast.makeText(this@ShareDeviceActivity,
                                    R.string.net_error, Toast.LENGTH_LONG).show()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                })

            }
        })
    }

    /**
     * A single shared Runnable used by sendDeleteShare's failure path; it only dismisses the
     * progress dialog.
     */
    private object HideLoadingRunnable : Runnable {
        override fun run() {
            ProgressDialogManager.dismissDialog()
        }
    }

    /**
     * The share list reloads on every resume, so returning from the email-share or transfer
     * screens shows the server's current list. The dialog is dismissed here even though this
     * request shows none itself.
     */
    override fun onResume(){
        super.onResume()
        val doorbellApi = DoorbellApi.getInstance()
        doorbellApi.getShareList(device.getSn(), this, object : EventSink{
            override fun onEvent(code: Int, ev: Any?) {
                runOnUiThread {
                    ProgressDialogManager.dismissDialog()
                    // A nonzero code or a null event leaves emailList and the adapter as they
                    // were.
                    if (code == 0 && ev != null) {
                        try {
                            val json = ev as JSONArray
                            // An empty array also leaves the old entries in place, because the
                            // list is cleared only when at least one item arrives.
                            if (json.length() > 0) {
                                emailList.clear()
                                val size = json.length()
                                for (i in 0 until size) {
                                    val jsonObject = json.getJSONObject(i)
                                    val shareEmail = ShareEmail()
                                    shareEmail.setEmail(jsonObject.getString("email"))
                                    shareEmail.setDay(jsonObject.getString("day"))
                                    // Every loaded entry starts checked. This means a row action
                                    // on a freshly loaded entry asks to delete it, not transfer to
                                    // it.
                                    shareEmail.setChecked(true)
                                    emailList.add(shareEmail)
                                }
                                shareEmailAdapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            // If a cast or field read fails partway, emailList may hold only the
                            // entries added before the failure. The adapter is still refreshed so
                            // the view matches the list, and net_error is shown.
                            shareEmailAdapter.notifyDataSetChanged()
                            Toast.makeText(this@ShareDeviceActivity, R.string.net_error,
                                    Toast.LENGTH_LONG).show()
                        }
                    }

                }
            }

        })
    }

    /**
     * Sets every entry to the given state and redraws the list once. It is called with true after
     * the top panel finishes expanding.
     */
    fun setAllEmailsChecked(isChecked: Boolean) {
        val size = emailList.size
        for (i in 0 until size) {
            emailList.get(i).setChecked(isChecked)
        }
        shareEmailAdapter.notifyDataSetChanged()
    }
}

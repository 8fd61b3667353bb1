/*
 * Lets the user hand a device over to another account, either by picking an address from the share
 * list passed in by the caller or by typing one. Both paths end in requestTransfer, which puts the
 * session id, the device serial and the target email into a GET path and sends it asynchronously
 * with OkHttp. The progress dialog is shown before each call and dismissed in the callbacks. A
 * resultCode of 0 broadcasts the transfer action, closes ShareDeviceActivity and finishes this
 * screen; a non-zero or missing code, unparsable JSON or a network failure shows a network error
 * toast.
 */
package com.dravivia.doorbell.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.adapter.EmailShareAdapter
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.model.ShareEmail
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppActivityManager
import com.dravivia.doorbell.util.AppUtils
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.doorbell.widget.SpaceItemDecoration
import com.ren68.rexing.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class TransferDeviceActivity : BaseActivity() {
    private var layoutManager: LinearLayoutManager? = null
    lateinit var shareEmailAdapter: EmailShareAdapter
    /**
     * Share entries from the caller; writable only inside this class and replaced in onCreate, so
     * the adapter and the row transfer callback index the same list.
     */
    var shareEmailList: List<ShareEmail> = ArrayList()
        private set
    /**
     * Device from the DEVICE_EXTRA intent extra; requestTransfer reads its sn for the request
     * path.
     */
    private var device: Device? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for dark status bar icons over a light background.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_transfer_device)
        // Both extras are required: the !! throws if the caller left either out, before any view
        // is wired.
        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!
        shareEmailList = intent.getParcelableArrayListExtra<ShareEmail>("EXTRA_SHARE_EMAIL_LIST")!!
        findViewById<TextView>(id.activity_title).setText(R.string.param_transfer_device)

        val btnRight: Button = findViewById(id.btn_right)
        // INVISIBLE rather than GONE hides the unused right button while keeping the title bar
        // layout in place.
        btnRight.visibility = View.INVISIBLE

        val backButton: ImageButton = findViewById(id.btn_left)
        backButton.setOnClickListener {
            finish()
        }
        // Clears any selection state carried in from the previous screen so every row starts
        // unselected.
        for (index in shareEmailList.indices) {
            shareEmailList[index].selected = false
        }
        // With no share entries the list header and RecyclerView are hidden, leaving only the
        // typed-email path.
        if (shareEmailList == null || shareEmailList.size < 1) {
            val txtListTitle: TextView = findViewById(id.share_list_title)
            txtListTitle.visibility = View.GONE
            val shareList: RecyclerView =
                findViewById(id.share_list)
            shareList.visibility = View.GONE
        }
        // Tapping transfer on a row opens the confirm dialog for that row's email instead of
        // transferring at once.
        shareEmailAdapter = EmailShareAdapter(
            this, shareEmailList,
            object : EmailShareAdapter.EmailActionListener {
                override fun onTransfer(position: Int) {
                    showConfirmDialog(
                        false,
                        shareEmailList[position].email
                    )
                }
            }
        )
        layoutManager =
            LinearLayoutManager(
                this@TransferDeviceActivity
            )

        findViewById<RecyclerView>(id.share_list).layoutManager = layoutManager!!
        findViewById<RecyclerView>(id.share_list).adapter = shareEmailAdapter
        // Spacing of 8dp between rows, converted to pixels for the current screen density.
        findViewById<RecyclerView>(id.share_list).addItemDecoration(
            SpaceItemDecoration(
                ScreenUtils.dp2px(
                    this,
                    8f
                )
            )
        )
        shareEmailAdapter.notifyDataSetChanged()

        val transferBtn: ImageButton = findViewById(id.transfer_btn)
        // Checks run in order: empty input, malformed address, then the signed-in account itself;
        // only input that passes all three reaches the server.
        transferBtn.setOnClickListener {
            val transferEmail: EditText = findViewById(id.transfer_email_et)
            val email = transferEmail.text.toString().trim()

            if (!TextUtils.isEmpty(email)) {
                if (AppUtils.isValidEmail(email)) {
                    // Logged-in username from preferences, empty when none is stored.
                    val currentUser = PrefsStore.getPrefString(
                        this@TransferDeviceActivity,
                        "login_username", ""
                    )
                    // Compared ignoring case after trimming, so typing the signed-in name in other
                    // letter case with surrounding spaces is still matched and refused with the
                    // already-owned message.
                    if (!TextUtils.isEmpty(currentUser) && email.equals(
                            currentUser, ignoreCase = true
                        )
                    ) {
                        Toast.makeText(
                            this@TransferDeviceActivity,
                            R.string.param_share_owned, Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Progress is shown before the request so the callbacks in requestTransfer
                        // have a dialog to dismiss.
                        ProgressDialogManager.showProgress(
                            this@TransferDeviceActivity,
                            R.string.loading
                        )
                        requestTransfer(email)
                    }
                } else {
                    Toast.makeText(
                        this@TransferDeviceActivity,
                        R.string.account_illegal, Toast.LENGTH_LONG
                    ).show()
                }
            } else {
                Toast.makeText(
                    this@TransferDeviceActivity,
                    R.string.account_input_accout, Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * The dialog comes straight from create() and gets its buttons afterwards; the title is the
     * delete or transfer-to label, a colon and the email, so with needRemoveShare false and email
     * E it reads transfer-to text followed by ":E". OK shows progress and calls requestTransfer
     * with that email.
     */
    private fun showConfirmDialog(needRemoveShare: Boolean, shareEmail: String) {
        val builder = AlertDialog.Builder(this@TransferDeviceActivity)
        val dialog = builder.create()
        dialog.setTitle(
            if (needRemoveShare) resources.getString(R.string.delete) + ":" + shareEmail
            else resources.getString(R.string.param_transfer_to) + ":" + shareEmail
        )
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(R.string.OK),
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                ProgressDialogManager.showProgress(
                    this@TransferDeviceActivity, R.string.loading
                )
                requestTransfer(shareEmail)
            }
        )
        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE,
            getString(R.string.cancel),
            DismissOnClickListener(dialog)
        )
        dialog.show()
    }

    /**
     * Dismisses the dialog captured at construction, ignoring the DialogInterface passed to
     * onClick.
     */
    private class DismissOnClickListener internal constructor(private val dialog: AlertDialog) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            this.dialog.dismiss()
        }
    }

    /**
     * The call is enqueued, so both callbacks run on an OkHttp worker thread and switch to the UI
     * thread for toasts and dialog work.
     */
    private fun requestTransfer(email: String) {
        val sessionId = PrefsStore.getPrefString(
            this@TransferDeviceActivity,
            "session_id",
            ""
        )
        // Plain concatenation: base U, session S, serial N and email E produce U followed by
        // S/N/E.
        val url: String =
            ApiClient.transferDeviceUrl + sessionId + "/" + device!!.sn + "/" + email

        val request: Request =
            ApiClient
                .requestBuilder().url(url).get().build()
        ApiClient
            .client(this@TransferDeviceActivity).newCall(request)
                .enqueue(object : Callback {
                    // Network failure, also reached from onResponse when the body cannot be read;
                    // dismisses the progress dialog opened before the call.
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread {
                            Toast.makeText(
                                this@TransferDeviceActivity,
                                R.string.net_error,
                                Toast.LENGTH_LONG
                            ).show()
                            ProgressDialogManager.dismissDialog()
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The body is read here, off the UI thread; a read error is passed to
                        // onFailure and the method returns without parsing.
                        val body: ResponseBody = response.body!!
                        val result: String = try {
                            body.string()
                        } catch (ex: IOException) {
                            onFailure(call, ex)
                            return
                        }
                        runOnUiThread {
                            // Dismissed first so the dialog closes whichever branch the parsed
                            // result takes.
                            ProgressDialogManager.dismissDialog()
                            try {
                                val object1 = JSONObject(result)
                                if (object1.has("resultCode")) {
                                    val resultCode: Int = object1.getInt(
                                        "resultCode"
                                    )
                                    // Only 0 counts as success; any other code, like a missing key
                                    // or a JSON parse error, ends in the network error toast.
                                    if (resultCode == 0) {
                                        // Sends the transferDeviceAction broadcast to any
                                        // receivers registered for it.
                                        sendBroadcast(Intent(DoorbellApplication.transferDeviceAction))
                                        Toast.makeText(
                                            this@TransferDeviceActivity,
                                            R.string.param_transfer_succ,
                                            Toast.LENGTH_LONG
                                        ).show()
                                        // Asks the app's activity manager to finish
                                        // ShareDeviceActivity instances, then finishes this
                                        // screen.
                                        AppActivityManager.getInstance()
                                            .finishActivitiesOfClass(ShareDeviceActivity::class.java)
                                        finish()
                                    } else {
                                        Toast.makeText(
                                            this@TransferDeviceActivity,
                                            R.string.net_error, Toast.LENGTH_LONG
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        this@TransferDeviceActivity,
                                        R.string.net_error, Toast.LENGTH_LONG
                                    ).show()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                Toast.makeText(
                                    this@TransferDeviceActivity,
                                    R.string.net_error, Toast.LENGTH_LONG
                                ).show()
                            } catch (ex: IOException) {
                                ex.printStackTrace()
                            }
                        }
                    }
                })
    }
}

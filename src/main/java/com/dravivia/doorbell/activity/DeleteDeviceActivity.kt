/*
 * Lets the user remove a device by picking reasons and typing a description, then sends both to
 * the server. onCreate requires a Device in the "DEVICE_EXTRA" extra and wires the checkboxes and
 * buttons. The OK button gathers the checked reasons, appends app, OS and account details to the
 * description, and calls ServerApi.updateSettings. On success it broadcasts
 * ACTION_DEVICE_HAS_BEEN_DELETED with the device udid and closes; on failure it stays open for
 * another try.
 */
package com.dravivia.doorbell.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.CommentUtils
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.ServerApi
import com.ren68.rexing.R

class DeleteDeviceActivity : BaseActivity() {
    /**
     * Set in onCreate before any listener is attached; the !! there throws if the launching screen
     * did not supply the extra.
     */
    lateinit var device: Device

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_delete_device)

        device = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!

        findViewById<TextView>(id.activity_title).text = resources.getText(R.string.device_delete_title)
        findViewById<Button>(id.btn_right).text = resources.getText(R.string.OK)

        findViewById<ImageButton>(id.btn_left).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        findViewById<Button>(id.cancel_action).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

        // reason_6 only opens the network change screen, it never stays checked
        findViewById<CheckBox>(id.reason_6).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    findViewById<CheckBox>(id.reason_6).setChecked(false)
                }
            }

        })
        // A tap first toggles the box, so the checked-change listener above clears the tick. This
        // click listener then opens the network change screen for the same device.
        findViewById<CheckBox>(id.reason_6).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@DeleteDeviceActivity, ChangeDeviceNetwork::class.java)
                intent.putExtra("DEVICE_EXTRA", device)
                startActivity(intent)
            }
        })
        // Devices reporting 0 for change-network support hide this option entirely.
        if (device.getChangeNetworkSupport() == 0) {
            findViewById<CheckBox>(id.reason_6).visibility = View.GONE
        }

        findViewById<Button>(id.btn_right).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                // Closes the soft keyboard opened for the description field before the request is
                // sent.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(findViewById<EditText>(id.edit_text).getWindowToken(), 0)

                // Builds a comma-separated list of the checked reasons 1 to 4 in fixed order, with
                // no leading comma. For example, reasons 2 and 4 checked give "2,4", and only 3
                // gives "3".
                var str = "";
                if (findViewById<CheckBox>(id.reason_1).isChecked) {
                    str = "1";
                }
                if (findViewById<CheckBox>(id.reason_2).isChecked) {
                    if (TextUtils.isEmpty(str)) {
                        str = "2";
                    } else {
                        str += ",2";
                    }
                }
                if (findViewById<CheckBox>(id.reason_3).isChecked) {
                    if (TextUtils.isEmpty(str)) {
                        str = "3";
                    } else {
                        str += ",3";
                    }
                }
                if (findViewById<CheckBox>(id.reason_4).isChecked) {
                    if (TextUtils.isEmpty(str)) {
                        str = "4";
                    } else {
                        str += ",4";
                    }
                }
                // no reason selected
                if (TextUtils.isEmpty(str)) {
                    str = "5";
                }
                var description: String = findViewById<EditText>(id.edit_text).text.toString()
                // The suffix has the form "|APK|os:Android <os version>|<app name>
                // <version>|<login username>|<device name>", so the typed text "noisy" becomes
                // "noisy|APK|os:Android ...". An empty text field sends only the suffix, and the
                // username part is empty if none is stored.
                var smstring = "|APK|os:Android " + CommentUtils.getOsVersion() + "|" +
                        getString(R.string.app_name) + " " + DoorbellApplication.mCurrentAPKVersionName + "|" +
                        PrefsStore.getPrefString(this@DeleteDeviceActivity, "login_username", "") +
                        "|" + device.getDeviceName()
                description += smstring
                // A resultCode of 0 means success; any other code is reported as a network error.
                // Both outcomes are posted with runOnUiThread so the toast and finish happen on
                // the UI thread.
                ServerApi.updateSettings(this@DeleteDeviceActivity, device, description, str, object : ServerApi.ResultCallback {
                    override fun onResult(resultCode: Int, msg: Any?) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                if (resultCode == 0) {
                                    Toast.makeText(this@DeleteDeviceActivity, R.string.device_delete_succ,
                                            Toast.LENGTH_LONG).show()
                                    // The broadcast carries the device udid, so any receiver
                                    // registered for this action can tell which device was
                                    // removed.
                                    val intent = Intent("ACTION_DEVICE_HAS_BEEN_DELETED")
                                    intent.putExtra("udid", device.getUdid())
                                    sendBroadcast(intent)
                                    finish()
                                } else {
                                    // The screen stays open with its selections and text intact,
                                    // so the user can press OK again.
                                    Toast.makeText(this@DeleteDeviceActivity, R.string.net_error, Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                    }
                })
            }
        })
    }
}

/*
 * Lets the user pick how a doorbell device reports motion as one integer mode: off, text, image,
 * video, or image or video with human detection. The mode and a duration are read from PrefsStore,
 * keyed by device id. The mode is then edited in memory through a switch and five check buttons,
 * and sent with DeviceApi.setProperty under "PIR" only when it differs from the saved value. The
 * reply comes back as a broadcast on DoorbellApplication.savePropertyAction. When its err_no is 0,
 * the receiver makes the current mode the saved one, writes it to prefs and updates the local
 * property. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dravivia.doorbell.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.command.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.VibrationUtil
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.ren68.rexing.R
import kotlinx.android.synthetic.main.activity_human_motion_detection_settings.*
import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetection : BaseActivity() {

    /**
     * Set from the DEVICE_EXTRA parcelable in onCreate, before any other method reads it.
     */
    lateinit var device: Device
    /**
     * Mode the device last accepted, or the stored default; Save sends nothing while currentMode
     * equals it.
     */
    private var savedMode = 0
    fun getSavedMode(): Int {
        return savedMode
    }

    fun getDuration(): Int {
        return duration
    }

    fun getPreviousMode(): Int {
        return previousMode
    }

    fun getCurrentMode(): Int {
        return currentMode
    }

    fun setSavedMode(mode: Int) {
        savedMode = mode
    }

    fun setPreviousMode(mode: Int) {
        previousMode = mode
    }

    fun setCurrentMode(mode: Int) {
        currentMode = mode
    }

    /**
     * Mode being edited; this is the value sent on Save and stored when the device accepts it.
     */
    private var currentMode = 0
    /**
     * Mode remembered while the switch is off, so turning the switch back on restores it; a value
     * of 0 is replaced by 2 (image).
     */
    private var previousMode = 0
    /**
     * Duration read from prefs; nothing in this class changes duration afterwards, so a successful
     * save writes it back unchanged.
     */
    private var loadedDuration = 0
    private var duration = 0

    /**
     * Resolves to this activity itself; getActivity gives the inner receiver a Context for its
     * toasts.
     */
    private val activityLazy = lazy { this@SettingMotionDetectionForHumanDetection }
    fun getActivity(): SettingMotionDetectionForHumanDetection {
        return activityLazy.value
    }

    /**
     * Both listeners are assigned in initViews; reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener
    lateinit var onModeCheckedListener: View.OnClickListener
    private val setPropertyReceiver = SetPropertyBroadcastReceiver()

    /**
     * Both keys end in the device id, so each device keeps its own values; the defaults are mode 2
     * and duration 0. currentMode starts equal to savedMode, so no change is pending until the
     * user edits.
     */
    private fun loadSettings() {
        savedMode = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + device!!.getDeviceId(), 2)
        loadedDuration = PrefsStore.getPrefInt(this, "DEVICE_PIR_DURATION_" + device!!.getDeviceId(), 0)
        duration = loadedDuration
        currentMode = savedMode
    }

    private fun initViews() {
        activity_title.setText(getString(R.string.device_motion_title))
        btn_right.setText(getString(R.string.save))
        btn_left.setOnClickListener({ finish() })


        // Turning the switch on restores previousMode (2 if it was 0) and re-enables the buttons.
        // Turning it off stores currentMode in previousMode and sets mode 0, so 131, then off,
        // then on gives 131 again.
        onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (main_notify_switch.id == buttonView.id) {
                if (isChecked) {
                    if (previousMode == 0) {
                        previousMode = 2
                    }
                    currentMode = previousMode
                    enableCheckButtons(true)
                } else {
                    previousMode = currentMode
                    currentMode = 0
                }
                refreshModeIcons(currentMode)
            }

        }



        // Plain image and video taps are ignored while their human-detection variant is active.
        // The human buttons toggle between the base mode and its variant: at 2, image-human gives
        // 130, and a second tap gives 2; at 3 it also gives 130. Text always sets 1.
        onModeCheckedListener = View.OnClickListener { v ->
            if (notification_text_check.id == v.id) {
                currentMode = 1
            } else if (notification_img_check.id == v.id) {
                if(currentMode != 130) {
                    currentMode = 2
                }else{
                    return@OnClickListener
                }
            } else if (notification_video_check.id == v.id) {
                if(currentMode != 131) {
                    currentMode = 3
                }else{
                    return@OnClickListener
                }
            } else if (notification_img_human_check.id == v.id) {
                currentMode = if (currentMode == 130) 2 else 130
            } else if (notification_video_human_check.id == v.id) {
                currentMode = if (currentMode == 131) 3 else 131
            }
            // This gives a short haptic tick on every mode tap not ignored above, including
            // repeated taps on the same mode.
            VibrationUtil.vibrate2(this@SettingMotionDetectionForHumanDetection, 15)
            refreshModeIcons(currentMode)
        }
        main_notify_switch.setOnCheckedChangeListener(onCheckedChangeListener)
        notification_text_check.setOnClickListener(onModeCheckedListener)
        notification_img_check.setOnClickListener(onModeCheckedListener)
        notification_video_check.setOnClickListener(onModeCheckedListener)
        notification_img_human_check.setOnClickListener(onModeCheckedListener)
        notification_video_human_check.setOnClickListener(onModeCheckedListener)

        // Only a changed mode is sent. The progress dialog shown here is dismissed only when the
        // result broadcast arrives.
        btn_right.setOnClickListener {
            val valueToSet = currentMode
            AppLog.logInfo(">>>valueToSet", "valueToSet=" + valueToSet)
            if (savedMode != valueToSet) {
                ProgressDialogManager.showProgress(this@SettingMotionDetectionForHumanDetection, R.string.loading)
                DeviceApi.setProperty(device!!.getDeviceId(), "PIR", valueToSet)
            }
        }
        // For devices that cannot be modified, the screen becomes read-only. refreshModeIcons
        // never enables buttons for a nonzero mode, so they stay disabled after onCreate redraws
        // the icons.
        if (!device.canModifySettings()) {
            btn_right.setVisibility(View.GONE)
            setting_tips.setVisibility(View.VISIBLE)
            main_notify_switch.setEnabled(false)
            enableCheckButtons(false)
        }
    }


    /**
     * Called with false for mode 0 and for read-only devices, and with true when the switch turns
     * on.
     */
    private fun enableCheckButtons(enable: Boolean) {
        notification_text_check.setEnabled(enable)
        notification_img_check.setEnabled(enable)
        notification_img_human_check.setEnabled(enable)
        notification_video_check.setEnabled(enable)
        notification_video_human_check.setEnabled(enable)
    }

    // 0 = off, 1 = text, 2 = image, 3 = video; 130 and 131 = image and video with human detection
    private fun refreshModeIcons(currentMode: Int) {
        // Mode 0 greys out only the icons of previousMode, the mode the switch would restore, and
        // leaves the other icons as they were. Mode 129 is drawn like text (1), but no button here
        // produces it, so it can only come from stored settings. Any other unlisted value changes
        // nothing.
        when (currentMode) {
            0 -> {
                enableCheckButtons(false)
                when (previousMode) {
                    1 -> notification_text_check.setImageResource(R.mipmap.human_detection_check_disable)
                    2 -> notification_img_check.setImageResource(R.mipmap.human_detection_check_disable)
                    3 -> notification_video_check.setImageResource(R.mipmap.human_detection_check_disable)
                    129 -> notification_text_check.setImageResource(R.mipmap.human_detection_check_disable)
                    130 -> {
                        notification_img_check.setImageResource(R.mipmap.human_detection_check_disable)
                        notification_img_human_check.setImageResource(R.mipmap.human_detection_check_disable)
                    }
                    131 -> {
                        notification_video_check.setImageResource(R.mipmap.human_detection_check_disable)
                        notification_video_human_check.setImageResource(R.mipmap.human_detection_check_disable)
                    }
                }
            }
            1 -> {
                notification_text_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_img_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_video_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_uncheck)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_uncheck)
            }
            129 -> {
                notification_text_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_img_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_video_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_uncheck)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_uncheck)
            }
            2 -> {
                notification_text_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_video_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_uncheck)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_uncheck)
            }
            130 -> {
                notification_text_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_video_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_check)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_uncheck)
            }
            3 -> {
                notification_text_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_video_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_uncheck)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_uncheck)
            }
            131 -> {
                notification_text_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_img_check.setImageResource(R.mipmap.his_item_uncheck)
                notification_video_check.setImageResource(R.mipmap.human_detection_notification_check)
                notification_img_human_check.setImageResource(R.mipmap.human_detection_uncheck)
                notification_video_human_check.setImageResource(R.mipmap.human_detection_check)
            }
            else -> {
            }
        }
    }


    /**
     * Called once from onCreate; it pairs with the unregisterReceiver in onDestroy.
     */
    fun registerReceivers() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(DoorbellApplication.savePropertyAction)
        registerReceiver(setPropertyReceiver, intentFilter)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for dark status bar icons over a light bar; the flag has effect from API 23.
        window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_human_motion_detection_settings)
        // The !! and the cast throw if the intent lacks a Device under DEVICE_EXTRA, before any
        // view is wired.
        device = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device
        // Must run before the switch state and icons below, which read savedMode and currentMode.
        loadSettings()
        // Set before initViews attaches the switch's listener, which would reset the mode.
        main_notify_switch.isChecked = savedMode != 0
        initViews()
        // With the switch saved as off, turning it on should start at image (2); this also tells
        // the refresh below which icons to grey.
        if (savedMode == 0) {
            previousMode = 2
        }
        // savedMode equals currentMode at this point, so the icons show the stored mode.
        refreshModeIcons(savedMode)
        registerReceivers()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(setPropertyReceiver)
    }


    /**
     * Handles the broadcast carrying the JSON reply to setProperty. The dialog is dismissed first,
     * so an empty result still closes it, without any toast.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialogManager.dismissDialog()
            if (TextUtils.isEmpty(result)) {
                return
            }
            // errNo stays -1 when the JSON cannot be parsed or lacks err_no, which falls through
            // to the failure toast.
            var errNo = -1
            try {
                val jsonObject = JSONObject(result)
                errNo = jsonObject.getInt("err_no")
                if (errNo == 0) {
                    // savedMode moves only on success, so after a failure Save still sends the
                    // same change.
                    savedMode = currentMode
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Stores currentMode as it is when the reply arrives, together with the duration
            // loaded at start, then mirrors the mode into DeviceApi's local "PIR" property.
            if (errNo == 0) {
                PrefsStore.putPrefInt(this@SettingMotionDetectionForHumanDetection, "DEVICE_PIR_" + device!!.getDeviceId(), currentMode)
                PrefsStore.putPrefInt(this@SettingMotionDetectionForHumanDetection, "DEVICE_PIR_DURATION_" + device!!.getDeviceId(), duration)
                DeviceApi.updateLocalProperty(device!!.getDeviceId(), "PIR", currentMode)
                Toast.makeText(getActivity(), R.string.device_set_success, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(getActivity(), R.string.device_set_failed, Toast.LENGTH_LONG).show()
            }
        }

    }

}

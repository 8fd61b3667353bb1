/*
 * Shows and edits a doorbell's PIR settings: detection on or off, a three-step detection distance,
 * sensitivity, and ring and motion notification switches. Stored values keyed by the device serial
 * seed the screen in initDevice, and refreshViews then decodes the saved PIR bitmask into switch
 * and scale states. Ring and motion toggles are each sent through DoorbellApi after a one-second
 * delay and rolled back on failure. The save button instead encodes the widgets into a bitmask and
 * sends it with the sensitivity through DeviceApi. A receiver for savePropertyAction stores the
 * result, and a status query runs after five seconds unless a result has cancelled it.
 */
package com.dravivia.doorbell.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import app.device.request.DoorbellApi
import app.device.request.EventSink

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.command.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.EBubbleSeekBar
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.doorbell.widget.SectorZoneView.MotionDetectionZoneViewByDistanceForDoorbell
import com.dravivia.doorbell.widget.VerticalScaleViewByDistanceForPicDoorbell
import com.ren68.rexing.R

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads its device from the DEVICE_EXTRA intent extra; every preference key and device command
 * uses that device's serial.
 */
class SetPIRForHumanDetectionTriangleT8WNewTypeFrag : BaseActivity() {

  lateinit var mSwitchMotion: Switch
  lateinit var mSwitchRing: Switch
  lateinit var mMotionSettingViews: RelativeLayout
  lateinit var mScrollView: ScrollView
  lateinit var mArcSeekBar: EBubbleSeekBar
  lateinit var mTipsTV: TextView
  lateinit var mZoneView: MotionDetectionZoneViewByDistanceForDoorbell
  lateinit var ringDividerTx: TextView
  lateinit var ringLayout: LinearLayout

  /**
   * Mirrors main_notify_switch; when true, computeValueToSet adds the distance bits and the value
   * 2.
   */
  var notifyEnabled: Boolean = false
  /**
   * Mirrors detection_switch; when true, computeValueToSet adds 0x80.
   */
  var detectionEnabled: Boolean = false
  lateinit var mDevice: Device
  /**
   * Last PIR bitmask known to be on the device: loaded from preferences and replaced only after a
   * result broadcast with err_no 0.
   */
  var pirValue = 0
  /**
   * Bitmask built by computeValueToSet; it is the value sent, passed to the status query and, on
   * success, stored.
   */
  var valueToSet = 0
  private var pendingDuration = 0
  var pirDuration: Int = 0
  /**
   * Distance code: 0 for none, or 1, 5 or 15, which correspond to the 0x30, 0x20 and 0x10 bits.
   */
  var distanceValue = 0
  private val callbackHandler = Handler(EmptyMessageCallback)
  /**
   * Runs the posted refresh and the delayed send and query tasks; onDestroy clears everything
   * still pending on it.
   */
  private val mHandler = Handler()
  /**
   * Runs five seconds after a save unless a result broadcast removes it first; calls
   * queryPirStatus with the serial and the value just sent.
   */
  private val pirQueryTask = object : Runnable {
    override fun run() {
      DeviceApi.queryPirStatus(mDevice.sn, "PIR", valueToSet)
    }
  }
  /**
   * Sensitivity chosen on the seek bar; it becomes savedNnSens only after a successful save. Both
   * start at 25, which is also the preference default.
   */
  var pendingNnSens = 25
  private var savedNnSens = 25
  /**
   * Notification mode codes: 0 none, 1 ring, 2 motion, 3 both; 255 is treated like 3 by both
   * switches.
   */
  var notificationMode = 0
  /**
   * Mode before the latest ring or motion toggle, restored by onSettingFailed.
   */
  var previousMode = 0
  /**
   * Set just before a programmatic setChecked, so the ring or motion listener skips that one
   * change instead of sending it.
   */
  var ignoreChanges = false
  private var propertyReceiver = SetPropertyBroadcastReceiver()
  /**
   * The activity itself, used as the Context for toasts, dialogs, preferences and the receiver.
   */
  val fragment: SetPIRForHumanDetectionTriangleT8WNewTypeFrag by lazy { this }



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // dark status bar icons
    val window = window
    val decorView = window.decorView
    val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    decorView.systemUiVisibility = option
    setContentView(R.layout.frag_set_pir_for_human_detection_triangle_t8w_type)
    mSwitchRing = findViewById(R.id.main_notify_door);
    mSwitchMotion = findViewById(R.id.main_notify_motion);
    mMotionSettingViews = findViewById(R.id.motion_setting_views);
    val mSwitchMotionDivider = findViewById<TextView>(R.id.main_notify_motion_divider)
    ringDividerTx = findViewById(R.id.ring_divider_tx);
    ringLayout = findViewById(R.id.ring_layout);
    findViewById<ImageButton>(R.id.btn_left).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        finish()
      }
    })
    val initTitle = findViewById<TextView>(R.id.activity_title)
    initTitle.text = getString(R.string.device_motion_title)
    val saveBtn = findViewById<Button>(R.id.btn_right)
    saveBtn.text = getString(R.string.save)
    saveBtn.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        saveSettings()
      }
    })
    mScrollView = findViewById(R.id.main_scroll);
    mArcSeekBar = findViewById(R.id.arc_seek_bar)
    val actionViews = findViewById<LinearLayout>(R.id.action_views)
    mTipsTV = findViewById(R.id.detect_level_1_tv)
    mZoneView = findViewById(R.id.zone_view)
    // initDevice attaches every listener before the task posted by refreshViews sets switch
    // states, so any switch that task flips runs its listener and updates the matching field.
    initDevice()
    refreshViews()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops any pending one-second send and five-second query so they do not run after the
    // activity is gone.
    mHandler.removeCallbacksAndMessages(null)
    unregisterReceiver(propertyReceiver)
  }

  /**
   * Defaults are the device's PIR default for the bitmask, 0 for duration and 25 for sensitivity;
   * valueToSet matches pirValue until computeValueToSet replaces it.
   */
  private fun loadDeviceSettings() {
    pirValue = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + mDevice.sn,
        mDevice.getPirDefault())
    pendingDuration = PrefsStore.getPrefInt(this, "DEVICE_PIR_DURATION_" + mDevice.sn, 0)
    pirDuration = pendingDuration
    valueToSet = pirValue
    savedNnSens = PrefsStore.getPrefInt(this, "DEVICE_PIR_" + mDevice.sn + "nn_sens", savedNnSens)
    pendingNnSens = savedNnSens;
  }

  private fun initDevice() {
    var intent = getIntent()
    // The !! throws if the intent has no DEVICE_EXTRA Device, so callers must always supply one.
    mDevice = intent.getParcelableExtra<Device>("DEVICE_EXTRA")!!;
    loadDeviceSettings()
    if (!mDevice.isMotionSupported()) {
      mMotionSettingViews.setVisibility(View.GONE);
    }
    // Status 0 disables the distance switch and draws the scale as offline.
    if (mDevice.getStatus() == 0) {
      val main_notify_switch = findViewById<Switch>(R.id.main_notify_switch)
      main_notify_switch.setEnabled(false)
      val scale_view = findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
      scale_view.setDeviceOffline(true)
    }
    val screenSize = ScreenUtils.getScreenSize(this)
    val params = mZoneView.getLayoutParams() as RelativeLayout.LayoutParams
    // The zone view is sized from screenSize[0]: for 1080 it becomes 432 wide by 864 tall.
    params.width = (screenSize[0] * 0.4).toInt()
    params.height = (screenSize[0] * 0.8).toInt()
    mZoneView.setLayoutParams(params)
    mDevice.isRingSupported()
    if (!mDevice.isRingSupported()) {
      ringDividerTx.setVisibility(View.GONE)
      ringLayout.setVisibility(View.GONE)
    }
    registerReceivers()
    notificationMode = mDevice.getNotifyMode()

    // These states are set before the listeners below are attached, so they send nothing. Example:
    // mode 3 or 255 checks both switches, mode 2 only motion.
    mSwitchRing.setChecked(notificationMode == 1 || notificationMode == 3 || notificationMode == 255)
    mSwitchMotion.setChecked(notificationMode == 2 || notificationMode == 3 || notificationMode == 255)
    mArcSeekBar.setProgress(savedNnSens * 100 / 100)

    // Ring toggle: on adds ring (0→1, 2→3, 3 or 255→3), off removes it (1→0, 3 or 255→2); the new
    // mode is sent at once, without the save button.
    mSwitchRing.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (ignoreChanges) {
          ignoreChanges = false
          return
        }
        previousMode = notificationMode
        if (isChecked) {
          if (notificationMode == 0) {
            notificationMode = 1
          } else if (notificationMode == 1) {
          } else if (notificationMode == 2) {
            notificationMode = 3
          } else if (notificationMode == 255 || notificationMode == 3) {
            notificationMode = 3
          }
        } else {
          if (notificationMode == 0) {
            notificationMode = 0
          } else if (notificationMode == 1) {
            notificationMode = 0
          } else if (notificationMode == 2) {
            notificationMode = 2
          } else if (notificationMode == 255 || notificationMode == 3) {
            notificationMode = 2
          }
        }
        sendPirSettings(notificationMode)
      }
    })


    val scale_view = findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
    scale_view.setSetValueCallBack(object : VerticalScaleViewByDistanceForPicDoorbell.ValueCallback {
      override fun onValueSet(value0: Int) {
        // Scale positions 0, 1 and 2 give distances 1, 5 and 15; a negative position is clamped to
        // 0 and so gives 1.
        var value = Math.max(0, value0)
        value = Math.min(2, value)
        when {
          value == 0 -> distanceValue = 1
          value0 == 1 -> distanceValue = 5
          value0 == 2 -> distanceValue = 15
        }
        val zone_view = findViewById<MotionDetectionZoneViewByDistanceForDoorbell>(R.id.zone_view)
        zone_view.setPIRDistanceValue(distanceValue)
        updateTipsText(distanceValue)
        // Keeps the scroll view from taking over a drag on the scale.
        mScrollView.requestDisallowInterceptTouchEvent(true)
        val switchDetection = findViewById<Switch>(R.id.main_notify_switch)
        // Moving the scale turns detection, and with it distance detection, on if distance was off.
        if (!switchDetection.isChecked()) {
          findViewById<Switch>(R.id.detection_switch).setChecked(true)
          findViewById<Switch>(R.id.main_notify_switch).setChecked(true)
        }
      }
    })

    // Motion toggle follows the same pattern: on gives 0→2, 1→3, 3 or 255→3; off gives 2→0, 3 or
    // 255→1.
    mSwitchMotion.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (ignoreChanges) {
          ignoreChanges = false
          return
        }
        previousMode = notificationMode
        if (isChecked) {
          if (notificationMode == 0) {
            notificationMode = 2
          } else if (notificationMode == 1) {
            notificationMode = 3
          } else if (notificationMode == 2) {
            notificationMode = 2
          } else if (notificationMode == 255 || notificationMode == 3) {
            notificationMode = 3
          }
        } else {
          if (notificationMode == 0) {
            notificationMode = 0
          } else if (notificationMode == 1) {
            notificationMode = 1
          } else if (notificationMode == 2) {
            notificationMode = 0
          } else if (notificationMode == 255 || notificationMode == 3) {
            notificationMode = 1
          }
        }
        sendPirSettings(notificationMode)
      }
    })

    val switchNotify = findViewById<Switch>(R.id.main_notify_switch)
    switchNotify.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      // Turning distance on picks 15 if no distance is set and redraws zone and scale. Turning it
      // off also unchecks detection_switch and shows the closed tip, but keeps distanceValue for
      // the next time it is turned on.
      override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        notifyEnabled = isChecked
        if (isChecked) {
          if (distanceValue == 0) {
            distanceValue = 15
          }
          val scale_view = findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
          scale_view.setShowCursorCircle(true)
          mZoneView.refresh()
          mZoneView.setPIRDistanceValue(distanceValue)
          scale_view.setValue(distanceValue)
        } else {
          findViewById<Switch>(R.id.detection_switch).setChecked(false)
          findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(false)
          mZoneView.setPIRDistanceValue(0)
          mZoneView.refresh()
          updateTipsText(0)
        }
      }
    })
    val detectionSwitch = findViewById<Switch>(R.id.detection_switch)
    detectionSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
      override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        detectionEnabled = isChecked;
        // Turning detection on while the distance switch is off also checks that switch, whose
        // listener sets notifyEnabled; turning detection off leaves it as it is.
        if (!notifyEnabled && isChecked) {
          detectionEnabled = true
          findViewById<Switch>(R.id.main_notify_switch)
              .setChecked(isChecked)
        }
      }
    })

    // Without editable settings, the tip is shown, the save button hidden and the detection
    // controls locked; the ring and motion switches stay active and still send immediately.
    if (!mDevice.isSettingEditable()) {
      val setting_tips = findViewById<TextView>(R.id.setting_tips)
      setting_tips.setVisibility(View.VISIBLE)
      val switchNotify = findViewById<Switch>(R.id.main_notify_switch)
      switchNotify.setEnabled(false)
      findViewById<Button>(R.id.btn_right).setVisibility(View.GONE)
      val detectionSwitch = findViewById<Switch>(R.id.detection_switch)
      detectionSwitch.setEnabled(false)
      val scale_view2 = findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view)
      scale_view2.setTouchable(false)
      mArcSeekBar.setTouchable(false)
    }
    if (pirValue != 0) {
    } else {
      mDevice.getPirDefault()
    }
    // Initial value only; switch changes made by refreshViews can overwrite it through the
    // listener.
    notifyEnabled = (pirValue != 0)
    mArcSeekBar.setOnProgressChangedListener(object : EBubbleSeekBar.OnProgressChangedListener {
      // Sensitivity is recorded while dragging and on release; a touch start stops the scroll view
      // from intercepting.
      override fun onProgressChanged(bubbleSeekBar: EBubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean) {
        onSensitivityChanged(bubbleSeekBar!!.getProgress())
        mScrollView.requestDisallowInterceptTouchEvent(false)
      }

      override fun onStartTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, i: Int, progressFloat: Float, fromUser: Boolean) {
        mScrollView.requestDisallowInterceptTouchEvent(true)
      }

      override fun onStopTrackingTouch(bubbleSeekBar: EBubbleSeekBar?, i: Int, progressFloat: Float) {
        onSensitivityChanged(bubbleSeekBar!!.getProgress())
        mScrollView.requestDisallowInterceptTouchEvent(false)
      }
    })
  }

  private fun sendPirSettings(mode: Int) {
    // Each toggle posts its own send; a later toggle does not cancel an earlier one.
    ProgressDialogManager.showProgress(fragment, R.string.loading)
    // Waits 1 s before sending. A result broadcast only cancels the status query, not this
    // send.
    mHandler.postDelayed(object : Runnable {
      override fun run() {
        fragment?.let {
          DoorbellApi.getInstance().setPirSettings(it, mDevice.sn, mode, object : EventSink {
            override fun onEvent(i: Int, result: Any?) {
              runOnUiThread(object : Runnable {
                override fun run() {
                  ProgressDialogManager.dismissDialog()
                  if (i == 0) {
                    val intent = Intent("ACTION_SET_NOTIFICATION");
                    intent.putExtra("sn", mDevice.sn);
                    // Broadcasts notificationMode as it is when the result arrives, which can
                    // differ from mode if another toggle came in between.
                    intent.putExtra("notification", notificationMode);
                    sendBroadcast(intent);
                    Toast.makeText(fragment, R.string.device_set_success, Toast.LENGTH_LONG).show()
                  } else {
                    // Any non-zero event code restores the previous mode and switch states.
                    onSettingFailed()
                  }
                }
              })
            }
          })
        }
      }
    }, 1000)
  }

  private fun refreshViews() {
    // Posted rather than run inline, so it runs after onCreate returns.
    mHandler.post(object : Runnable {
      override fun run() {
        // Detection starts unchecked and is checked again only if bit 0x80 is set.
        val rb_detect_close = findViewById<Switch>(R.id.detection_switch)
        rb_detect_close.setChecked(false)
        if ((pirValue or 0x80) == pirValue) {
          AppLog.logInfo("setUpdatePIRViewsDisplay", "包含0x80")
          findViewById<Switch>(R.id.detection_switch).setChecked(true)
        }
        // bits 0x30 / 0x20 / 0x10 select the detection distance
        if ((pirValue or 0x30) == pirValue) {
          // Both bits are needed for distance 1, so this test comes before the single-bit ones.
          // Example: 0xB2 (128 + 48 + 2) gives detection on, distance 1 and bit 2.
          distanceValue = 1
        } else if ((pirValue or 0x20) == pirValue) {
          distanceValue = 5
        } else if ((pirValue or 0x10) == pirValue) {
          distanceValue = 15
        }
        // With no distance bits set, distanceValue keeps its previous value (0 on first run) and
        // the distance switch is unchecked.
        findViewById<Switch>(R.id.main_notify_switch).setChecked(distanceValue != 0)
        if ((pirValue or 2) == pirValue) {
          onMotionEnabled()
          setMotionViewsVisible(true)
        } else if ((pirValue or 1) == pirValue) {
          onMotionDisabled()
          setMotionViewsVisible(false)
        }
        mZoneView.setPIRDistanceValue(distanceValue)
        // The scale has three positions, 0 to 2.
        findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMin(0)
        findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setMax(2)
        findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setValue(distanceValue)
        if (distanceValue == 0) {
          findViewById<VerticalScaleViewByDistanceForPicDoorbell>(R.id.scale_view).setShowCursorCircle(false)
        }
        updateTipsText(distanceValue)
      }
    })
  }

  fun onMotionEnabled() {

  }

  fun onMotionDisabled() {

  }

  fun setMotionViewsVisible(b: Boolean) {

  }

  /**
   * Handles savePropertyAction broadcasts whose result extra holds a JSON object with err_no.
   */
  inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val content = intent.getStringExtra("result")
      // The dialog is dismissed for every broadcast, but an empty result changes nothing else and
      // leaves the status query scheduled.
      ProgressDialogManager.dismissDialog()
      if (!TextUtils.isEmpty(content)) {
        // Stays -1 if the JSON cannot be parsed or lacks err_no, which leads to the failure
        // branch.
        var err_no = -1
        try {
          val js = JSONObject(content)
          err_no = js.getInt("err_no")
          if (err_no == 0) pirValue = valueToSet
        } catch (e: JSONException) {
          e.printStackTrace()
        }
        mHandler.removeCallbacks(pirQueryTask)
        if (err_no == 0) {
          // Only success stores the new bitmask and makes the pending sensitivity the saved one,
          // so later saves compare against these.
          PrefsStore.putPrefInt(fragment, "DEVICE_PIR_" + mDevice.sn, valueToSet)
          PrefsStore.putPrefInt(fragment, "DEVICE_PIR_DURATION_" + mDevice.sn, pirDuration)

          DeviceApi.savePirConfig(mDevice.sn, "PIR", valueToSet, "nn_sens", pendingNnSens)
          savedNnSens = pendingNnSens
          Toast.makeText(fragment, R.string.device_set_success, Toast.LENGTH_LONG).show()
        } else {
          Toast.makeText(fragment, R.string.device_set_failed, Toast.LENGTH_LONG).show()
        }
      }
    }
  }

  fun registerReceivers() {
    val filter: IntentFilter = IntentFilter()
    filter.addAction(DoorbellApplication.savePropertyAction)
    fragment.registerReceiver(propertyReceiver, filter)
  }

  /**
   * Called with distance codes: 1 high, 5 medium, 15 low; anything else, including 0, shows the
   * closed tip.
   */
  fun updateTipsText(duration: Int) {
    when (duration) {
      1 -> mTipsTV.setText(R.string.param_pir_high_new)
      5 -> mTipsTV.setText(R.string.param_pir_medium_new)
      15 -> mTipsTV.setText(R.string.param_pir_low_new)
      else -> mTipsTV.setText(R.string.param_pir_close)
    }
  }


  /**
   * Undoes a ring or motion toggle. Example: mode 1 with motion turned on gives 3; on failure the
   * mode returns to 1 and the motion switch is unchecked without sending again.
   */
  fun onSettingFailed() {
    runOnUiThread(object : Runnable {
      override fun run() {
        ProgressDialogManager.dismissDialog()
        notificationMode = previousMode;
        // Each switch is set back only when it differs, so the ignore flag is always consumed.
        val ringOn = previousMode == 1 || previousMode == 3 || previousMode == 255
        if (mSwitchRing.isChecked() != ringOn) {
          ignoreChanges = true
          mSwitchRing.setChecked(ringOn)
        }
        val motionOn = previousMode == 2 || previousMode == 3 || previousMode == 255
        if (mSwitchMotion.isChecked() != motionOn) {
          ignoreChanges = true
          mSwitchMotion.setChecked(motionOn)
        }
        Toast.makeText(fragment, R.string.device_set_failed, Toast.LENGTH_LONG).show()
      }
    })
  }

  /**
   * Checking detection_switch runs its listener, which sets detectionEnabled and may check the
   * distance switch.
   */
  fun onSensitivityChanged(value: Int) {

    if (!findViewById<Switch>(R.id.detection_switch).isChecked()) {
      findViewById<Switch>(R.id.detection_switch).setChecked(true);
    }
    if (!notifyEnabled && detectionEnabled) {
      detectionEnabled = true
      findViewById<Switch>(R.id.main_notify_switch)
          .setChecked(true);
    }

    // The value waits here until saveSettings sends it.
    pendingNnSens = value;
  }

  /**
   * Example: detection on and distance on at 5 give 128 + 32 + 2 = 162. With the distance switch
   * off, only 0x80 or 0 remain, whatever distanceValue holds.
   */
  fun computeValueToSet() {

    var v = 0
    var det_duration = 0
    if (notifyEnabled) {
      v = 2
      det_duration = when (distanceValue) {
        5 -> 32
        15 -> 16
        else -> 48
      }
    }
    // 0x80 marks detection on; the rest encodes distance and motion state
    valueToSet = (if (detectionEnabled) 128 else 0) + det_duration + v
  }

  /**
   * Sends only when the bitmask or the sensitivity differs from the last confirmed values; the
   * progress dialog stays until a result broadcast dismisses it.
   */
  fun saveSettings() {
    computeValueToSet()
    AppLog.logInfo(">>>valueToSet", "valueToSet=${valueToSet}")
    if (pirValue != valueToSet || savedNnSens != pendingNnSens) {
      ProgressDialogManager.showProgress(this, R.string.loading)
      DeviceApi.sendPirConfig(mDevice.sn, "PIR", valueToSet, "nn_sens", pendingNnSens)
      // Fallback status query after five seconds; the receiver cancels it if a result arrives
      // first.
      mHandler.postDelayed(pirQueryTask, 5000)
    }
  }
}

/*
 * Shows a doorbell device's motion-detection (PIR) level as three circles on a TriangleView, lets
 * the user pick one circle and, for circles 2 and 3, a human-detection variant, and sends the
 * choice to the device. State moves through three fields: savedPirLevel is the last level the
 * device confirmed, selectedLevel is the current choice (0 while the switch is off), and
 * pendingMode is the level the switch brings back when turned on again. mDevice must be set before
 * loadSettings, because the preference keys use the device id, and loadSettings must run before
 * setupViews, which reads the loaded levels. Save calls DeviceApi.requestSetProperty; the reply
 * arrives as a broadcast on resultReceiver, which persists the level on success.
 */
package com.dravivia.doorbell.activity

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.command.DeviceApi
import com.dravivia.doorbell.model.Device
import com.dravivia.doorbell.util.AppLog
import com.dravivia.doorbell.util.BaseActivity
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.dravivia.doorbell.widget.TriangleView
import com.ren68.rexing.R

import kotlinx.android.synthetic.main.activity_human_motion_detection_settings_triangle.*

import org.json.JSONException
import org.json.JSONObject

class SettingMotionDetectionForHumanDetectionTriangleType : BaseActivity() {

    /**
     * Taken from the launching intent in onCreate; every preference key and device request uses
     * its id.
     */
    lateinit var mDevice: Device

    // PIR level last saved on the device; compared with selectedLevel before saving.
    var savedPirLevel = 0
    /**
     * Level the user has chosen: 1–3 for plain circles, or 129–131, which the code treats as the
     * same circles with the human-detection icon checked; 0 means motion detection is switched
     * off.
     */
    var selectedLevel = 0
    /**
     * Level restored when the switch turns on, and the level stored when it turns off. For
     * example, with 130 selected, turning the switch off keeps 130 here and sets selectedLevel to
     * 0.
     */
    var pendingMode = 0
    /**
     * Circle currently highlighted: 1, 2 or 3. It starts at 2 until setModeFromValue maps the
     * loaded level.
     */
    private var selectedMode = 2
    /**
     * Read from preferences in loadSettings and written back unchanged when a save succeeds;
     * nothing on this screen edits it.
     */
    var durationValue = 0
        private set

    // UI elements
    private lateinit var triangleView: TriangleView
    /**
     * Must be set before setupViews, because layoutCircles sizes every view from it.
     */
    private var screenWidth = 0

    // Handler used only to post delayed work; messages are ignored.
    private val uiHandler = Handler(Handler.Callback { false })

    private var savedDuration: Int = 0

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so save replies are
     * received only while the activity exists.
     */
    private val resultReceiver = SetPropertyBroadcastReceiver()

    // Activity instance used by the broadcast receiver
    val activityLazy by lazy { this }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Light status bar icons
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Get screen dimensions
        val dimensions = ScreenUtils.getScreenSize(this)
        screenWidth = dimensions[0]

        setContentView(R.layout.activity_human_motion_detection_settings_triangle)

        // Load device from intent
        mDevice = intent.getParcelableExtra<Parcelable>("DEVICE_EXTRA")!! as Device

        // Load current settings
        loadSettings()

        // Initialize UI
        setupViews()

        // Set initial values
        if (savedPirLevel == 0) {
            // A stored level of 0 means the switch starts off; the device's own level then becomes
            // the level the switch restores and the circle that is highlighted.
            pendingMode = mDevice.getPirLevel()
        }

        val isMotionDetectionOn = savedPirLevel != 0
        // The switch is set after setupViews attached its listener, so a change of state here runs
        // the switch listener, which animates the matching circle in and opens the triangle.
        main_notify_switch.isChecked = isMotionDetectionOn

        registerReceivers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with registerReceivers in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(resultReceiver)
    }

    /**
     * Falls back to the device's reported PIR level when no preference has been saved, and to a
     * duration of 0.
     */
    private fun loadSettings() {
        // Load saved PIR level from preferences
        savedPirLevel = PrefsStore.getPrefInt(this, "DEVICE_PIR_${mDevice.getDeviceId()}", mDevice.getPirLevel())

        // Load duration
        savedDuration = PrefsStore.getPrefInt(this, "DEVICE_PIR_DURATION_${mDevice.getDeviceId()}", 0)
        // savedDuration keeps the loaded value while durationValue is the one written back on
        // save; both hold the same number here.
        durationValue = savedDuration

        selectedLevel = savedPirLevel
        // what the switch, set on in onCreate, restores
        pendingMode = savedPirLevel
    }

    /**
     * Wires all listeners. It runs before the switch state is set in onCreate, so the switch
     * listener is already attached when that happens.
     */
    private fun setupViews() {
        // Setup circle container layout
        layoutCircles()

        // Setup TriangleView
        triangleView = findViewById(R.id.triangleView)

        // Initial icon state based on savedPirLevel BEFORE triangle mode is applied
        updateCheckIcon(savedPirLevel)

        // A closed triangle is the visual form of "detection off" and follows savedPirLevel here,
        // before the switch is set.
        triangleView.setClosed(savedPirLevel == 0)

        // Apply triangle mode from the level the switch restores (saved level, or device level when 0)
        uiHandler.postDelayed({
            // Posted on the main thread's looper, so it runs 100 ms after onCreate returns, with
            // the pendingMode that onCreate may have replaced by the device level.
            setModeFromValue(pendingMode)
        }, 100)


        // Circle taps count only when the user may edit settings and the switch is on. Tapping any
        // circle resets the human-detection icon to unchecked and stores the plain level 1, 2 or
        // 3, so picking a circle always drops the 129–131 variant.
        triangleView.setOnTouchListener(object : TriangleView.OnSelectListener {
            override fun onSelect(mode: Int, i: Int) {
                if (mDevice.canEditSettings() && selectedLevel != 0) {
                    notification_img_human_check.setImageResource(R.mipmap.his_item_uncheck)
                    if (TriangleView.MODE_A == mode)
                    {
                        if (i == 1)
                        {
                            if (selectedLevel != 1) {
                                selectedLevel = 1
                            }
                            selectMode(1)
                        }
                    }
                    else if (TriangleView.MODE_B == mode)
                    {
                        if (i == 1)
                        {
                            if ((selectedLevel != 2) || ( selectedLevel != 130))
                            {
                                selectedLevel = 2
                            }
                            selectMode(2)
                        }
                    }
                    else if (TriangleView.MODE_C == mode)
                    {
                        if (i == 1)
                        {
                            if ((selectedLevel != 3) || ( selectedLevel != 131))
                            {
                                selectedLevel = 3
                            }
                            selectMode(3)
                        }
                    }

                    // Keeps the level restored by the switch in step with the tap, so turning the
                    // switch off and on again returns to this circle.
                    pendingMode = selectedLevel
                }
            }
        })

        // Setup header
        activity_title.text = getString(R.string.device_motion_title)
        btn_right.text = getString(R.string.save)
        btn_left.setOnClickListener { finish() }

        // Human detection check button
        notification_img_human_check.setOnClickListener {
            toggleHumanCheckIcon()
        }

        switch_label_human.setOnClickListener {
            toggleHumanCheckIcon()
        }

        // On: restores pendingMode (defaulting to 2 when it is 0), draws the line to that circle
        // and opens the triangle. Off: saves the choice into pendingMode, sets selectedLevel to 0
        // and retracts the line. Both paths then refresh the check icon from the new
        // selectedLevel.
        main_notify_switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (pendingMode == 0) {
                    pendingMode = 2
                }
                selectedLevel = pendingMode
                if ((selectedLevel == 1) || (selectedLevel == 129))
                {
                    animateCircleA(true) // Fade in / Slide in Circle A
                }
                else if ((selectedLevel == 2) || (selectedLevel == 130))
                {
                    animateCircleB(true) // Fade in / Slide in Circle B
                }
                else if ((selectedLevel == 3) || (selectedLevel == 131))
                {
                    animateCircleC(true) // Fade in / Slide in Circle C
                }

                triangleView.setClosed(false)
            } else {
                pendingMode = selectedLevel
                selectedLevel = 0

                if ((pendingMode == 1) || (pendingMode == 129))
                {
                    animateCircleA(false) // Fade out / Slide out Circle A
                }
                else if ((pendingMode == 2) || (pendingMode == 130))
                {
                    animateCircleB(false) // Fade out / Slide out Circle B
                }
                else if ((pendingMode == 3) || (pendingMode == 131))
                {
                    animateCircleC(false) // Fade out / Slide out Circle C
                }

                triangleView.setClosed(true)
            }
            // After switching off, selectedLevel is 0, so the icon is disabled; after switching
            // on, a 130 or 131 restores the checked icon.
            updateCheckIcon(selectedLevel)
        }

        btn_right.setOnClickListener {
            // With the switch off this sends 0, which turns detection off on the device.
            val valueToSet = selectedLevel
            AppLog.logInfo(">>>valueToSet", "valueToSet=$valueToSet")
            // A request is sent only when the choice differs from the last confirmed level; with
            // saved 2 and selected 130 it is sent, with both 2 nothing happens. The progress
            // dialog stays up until the broadcast reply dismisses it.
            if(savedPirLevel != valueToSet) {
                ProgressDialogManager.showProgress(this, R.string.loading)
                DeviceApi.requestSetProperty(mDevice.getDeviceId(), "PIR", valueToSet)
            }
        }

        // For users without edit rights, Save is hidden and the switch is locked; circle taps are
        // already ignored by the touch listener.
        if(!mDevice.canEditSettings()) {
            btn_right.visibility = View.GONE
            setting_tips.visibility = View.VISIBLE
            main_notify_switch.isEnabled = false
        }
    }

    /**
     * Level 0 disables the icon and its label, and shows the disabled image when the remembered
     * level is a human-detection level. 130 and 131 show it checked, and any other nonzero level
     * shows it unchecked.
     */
    private fun updateCheckIcon(level: Int) {
        when (level) {
            0 -> {
                setCheckEnabled(false)
                when (pendingMode) {
                    130 -> {
                        notification_img_human_check.setImageResource(R.mipmap.human_detection_check_disable)
                    }
                    131 -> {
                        notification_img_human_check.setImageResource(R.mipmap.human_detection_check_disable)
                    }
                }
            }
            130 -> {
                setCheckEnabled(true)
                notification_img_human_check.setImageResource(R.mipmap.his_item_check)
            }
            131 -> {
                setCheckEnabled(true)
                notification_img_human_check.setImageResource(R.mipmap.his_item_check)
            }
            // Any other level shows the unchecked icon
            else -> {
                setCheckEnabled(true)
                notification_img_human_check.setImageResource(R.mipmap.his_item_uncheck)
            }
        }
    }

    /**
     * Places the circles as fractions of the screen width in a square container. With screenWidth
     * 1080: circle A is centred with topMargin 360 minus 10dp; circles B and C sit at top 900
     * minus 40dp, with left margins of 270 minus 30dp and 810 minus 30dp; the check row sits at
     * 900 minus 5dp.
     */
    private fun layoutCircles() {
        // Circle container
        val rlView = content_views.layoutParams as RelativeLayout.LayoutParams
        rlView.width = screenWidth
        rlView.height = screenWidth
        content_views.layoutParams = rlView

        // Circle A (top)
        val circleAParams = circle_a_image.layoutParams as RelativeLayout.LayoutParams
        val circleA = screenWidth / 3
        circleAParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        circleAParams.topMargin = circleA - ScreenUtils.dpToPx(this, 10f) // Offset for icon
        circle_a_image.layoutParams = circleAParams

        val attrAParams = circle_a_txt.layoutParams as RelativeLayout.LayoutParams
        attrAParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        attrAParams.addRule(RelativeLayout.BELOW,R.id.circle_a_image)
        circle_a_txt.layoutParams = attrAParams

        // Circle B (bottom left)
        val circleBParams = circle_b_views.layoutParams as RelativeLayout.LayoutParams
        val circleB = screenWidth * 5 / 6
        circleBParams.topMargin = circleB - ScreenUtils.dpToPx(this, 40f)
        circleBParams.leftMargin = screenWidth / 4 - ScreenUtils.dpToPx(this, 30f)
        circle_b_views.layoutParams = circleBParams

        // Circle C (bottom right)
        val circleCParams = circle_c_views.layoutParams as RelativeLayout.LayoutParams
        val circleC = screenWidth * 5 / 6
        circleCParams.topMargin = circleC - ScreenUtils.dpToPx(this, 40f)
        circleCParams.leftMargin = screenWidth * 3 / 4 - ScreenUtils.dpToPx(this, 30f)
        circle_c_views.layoutParams = circleCParams

        // Check button (bottom)
        val checkBtnParams = notification_human_check_views.layoutParams as RelativeLayout.LayoutParams
        val circleD = screenWidth * 5 / 6
        checkBtnParams.topMargin = circleD - ScreenUtils.dpToPx(this, 5f)
        notification_human_check_views.layoutParams = checkBtnParams
    }

    /**
     * Moves the highlight from the current circle to the new one: it retracts the old circle's
     * line, tells the TriangleView, then extends the new line and swaps the images.
     */
    private fun selectMode(mode: Int) {
        val currentMode = triangleView.getSelectedMode()

        // Tapping the circle that is already selected does nothing, so its line is not retracted
        // and redrawn.
        if (currentMode == mode) return

        // Animate out previously selected circle
        when (currentMode) {
            // Any current mode other than 1 or 2 is treated as circle C.
            1 -> animateCircleA(false)
            2 -> animateCircleB(false)
            else -> animateCircleC(false)
        }

        // Update TriangleView selection
        selectedMode = mode
        triangleView.setSelectedMode(selectedMode)

        // Animate in newly selected circle
        updateCircleImages(selectedMode)
    }

    /**
     * The icon and its text label are enabled together, because both call toggleHumanCheckIcon.
     */
    private fun setCheckEnabled(enabled: Boolean) {
        notification_img_human_check.isEnabled = enabled
        switch_label_human.isEnabled = enabled
    }

    /**
     * Maps a stored level to a circle: for example 130 becomes 2 and 3 becomes 3, while 0 or any
     * unknown value falls back to circle 2.
     */
    private fun setModeFromValue(value: Int) {
        selectedMode = when (value) {
            1, 129 -> 1 // A
            2, 130 -> 2 // B
            3, 131 -> 3 // C
            else -> 2 // default
        }

        triangleView.setSelectedMode(selectedMode)
        updateCircleImages(selectedMode)
    }

    /**
     * Flips between the plain level and its human-detection form for the circle shown: 2 and 130
     * on circle B, 3 and 131 on circle C. Circle A has no variant, and a selectedLevel of 0
     * matches no branch, so the icon does nothing while the switch is off.
     */
    private fun toggleHumanCheckIcon() {
        if (selectedMode == 2)
        {
            when (selectedLevel) {
                2 -> {
                    // Switch to human detection
                    notification_img_human_check.setImageResource(R.mipmap.his_item_check)
                    selectedLevel = 130
                }
                130 -> {
                    // Switch back to plain level
                    selectedLevel = 2
                    notification_img_human_check.setImageResource(R.mipmap.his_item_uncheck)
                }
            }
            // Stores the flipped value as the level the switch restores, so turning the switch off
            // and on keeps the checkbox state for circle B.
            pendingMode = selectedLevel
        }
        else if (selectedMode == 3)
        {
            when (selectedLevel) {
                3 -> {
                    notification_img_human_check.setImageResource(R.mipmap.his_item_check)
                    selectedLevel = 131

                }
                131 -> {
                    // Switch back to plain level
                    selectedLevel = 3
                    notification_img_human_check.setImageResource(R.mipmap.his_item_uncheck)
                }
            }
        }

    }

    /**
     * Selected images use the _sel resources and the others the _un ones; the line is drawn only
     * while the switch is on (selectedLevel != 0).
     */
    private fun updateCircleImages(mode: Int) {
        // Highlight selected circle, dim others
        when (selectedMode) {
            1 -> {
                if (selectedLevel != 0) animateCircleA(true) // Fade in / Slide in Circle A
                circle_a_image.setImageResource(R.mipmap.h_detection_text_sel)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_un)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_un)
            }
            2 -> {
                if (selectedLevel != 0) animateCircleB(true) // Fade in / Slide in Circle B
                circle_a_image.setImageResource(R.mipmap.h_detection_text_un)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_sel)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_un)
            }
            else -> {
                if (selectedLevel != 0) animateCircleC(true) // Fade in / Slide in Circle C
                circle_a_image.setImageResource(R.mipmap.h_detection_text_un)
                circle_b_image.setImageResource(R.mipmap.h_detection_image_un)
                circle_c_image.setImageResource(R.mipmap.h_detection_vedio_sel)
            }
        }
    }


    /**
     * ObjectAnimator calls the TriangleView setter that matches the property name on each frame.
     * Extending animates the stop Y from the start Y to its current value; retracting runs the
     * reverse, over 300 ms.
     */
    private fun animateCircleA(fadeIn: Boolean) {
        val start = if (fadeIn) triangleView.getStartY() else triangleView.getCircleALineStopY()
        val end = if (fadeIn) triangleView.getCircleALineStopY() else triangleView.getStartY()

        val animator = ObjectAnimator.ofFloat(triangleView, "circleALineStopY", start, end)
        animator.duration = 300
        animator.start()
    }


    /**
     * B's line moves diagonally, so Y and X are animated by two parallel 300 ms animators that
     * start together; fadeIn only swaps their start and end values.
     */
    private fun animateCircleB(fadeIn: Boolean) {

        val startLineY = if(fadeIn) triangleView.getCircleBLineStartY() else triangleView.getCircleBLineStopY()
        val stopLineY = if(fadeIn) triangleView.getCircleBLineStopY() else triangleView.getCircleBLineStartY()

        val animatorY = ObjectAnimator.ofFloat(triangleView, "circleBLineStopY", startLineY, stopLineY)
        animatorY.duration = 300
        animatorY.start()

        val sLineX = if(fadeIn) triangleView.getCircleBLineStartX() else triangleView.getCircleBLineStopX()
        val eLineX = if(fadeIn) triangleView.getCircleBLineStopX() else triangleView.getCircleBLineStartX()

        val animatorX = ObjectAnimator.ofFloat(triangleView, "circleBLineStopX", sLineX, eLineX)
        animatorX.duration = 300
        animatorX.start()

    }

    /**
     * Mirror of animateCircleB for circle C's line, using its own start and stop coordinates.
     */
    private fun animateCircleC(fadeIn: Boolean) {

        val startLineY = if(fadeIn) triangleView.getCircleCLineStartY() else triangleView.getCircleCLineStopY()
        val stopLineY = if(fadeIn) triangleView.getCircleCLineStopY() else triangleView.getCircleCLineStartY()

        val animatorY = ObjectAnimator.ofFloat(triangleView, "circleCLineStopY", startLineY, stopLineY)
        animatorY.duration = 300
        animatorY.start()

        val sLineX = if(fadeIn) triangleView.getCircleCLineStartX() else triangleView.getCircleCLineStopX()
        val eLineX = if(fadeIn) triangleView.getCircleCLineStopX() else triangleView.getCircleCLineStartX()

        val animatorX = ObjectAnimator.ofFloat(triangleView, "circleCLineStopX", sLineX, eLineX)
        animatorX.duration = 300
        animatorX.start()

    }

    /**
     * Listens only for DoorbellApplication.savePropertyAction, the broadcast that carries the
     * reply to requestSetProperty.
     */
    fun registerReceivers() {
        val propFilter = IntentFilter()
        propFilter.addAction(DoorbellApplication.savePropertyAction)
        registerReceiver(resultReceiver, propFilter)
    }

    /**
     * Inner class so it can update the activity's levels and use activityLazy as the Context for
     * preferences and toasts.
     */
    inner class SetPropertyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra("result")
            ProgressDialogManager.dismissDialog()
            // An empty or missing result only dismisses the dialog; no toast is shown and nothing
            // is stored.
            if (!TextUtils.isEmpty(result)) {
                // Stays -1 when the JSON cannot be parsed or has no err_no, so that case falls
                // through to the failure toast.
                var errNo = -1
                try {
                    val replyJson = JSONObject(result!!)
                    errNo = replyJson.getInt("err_no")
                    if(errNo == 0) {
                        // Updating savedPirLevel makes a second Save with the same choice send
                        // nothing.
                        savedPirLevel = selectedLevel
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (errNo == 0) {
                    PrefsStore.putPrefInt(activityLazy, "DEVICE_PIR_${mDevice.getDeviceId()}", selectedLevel)
                    PrefsStore.putPrefInt(activityLazy, "DEVICE_PIR_DURATION_${mDevice.getDeviceId()}", durationValue)
                    // Stores the new level, and the unchanged duration, under the device-specific
                    // keys read by loadSettings, so the next visit opens with this level.
                    DeviceApi.applyProperty(mDevice.getDeviceId(), "PIR", selectedLevel)
                    var mToast = Toast.makeText(activityLazy, R.string.device_set_success, Toast.LENGTH_LONG)
                    mToast.show()
                } else {
                    var mToast = Toast.makeText(activityLazy, R.string.device_set_failed, Toast.LENGTH_LONG)
                    mToast.show()
                }
            }
        }
    }
}

package com.dravivia.doorbell.activity

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dravivia.doorbell.util.ScreenUtils
import com.dravivia.doorbell.widget.TriangleView
import com.ren68.rexing.R

/**
 * Activity that shows three selectable modes around a TriangleView; each mode is drawn as a line
 * that grows or retracts through ObjectAnimator, with a matching icon shown as selected.
 */
class TestUI : AppCompatActivity() {

    /**
     * Set from ScreenUtils.getScreenSize in onCreate before layoutViews runs; it stays 0 until
     * then, and every margin computed from it would then be negative.
     */
    private var screenWidth = 0

    // 初始默认的 currentMode 为 1
    private var currentMode: Int = 1

    /**
     * Holds the selected mode that switchMode compares against, and is the target of every
     * animator, which finds its setters by property name when it runs.
     */
    private lateinit var triangleView: TriangleView

    // 空的 Handler 消息回调，不处理任何消息
    private val handler = Handler { false }

    /**
     * Makes the content area a square of side screenWidth and places the three circles at fixed
     * fractions of it. For example, with screenWidth 1080 and dp2px giving 45 for 15dp and 120 for
     * 40dp, A's top margin is 360 - 45 = 315 and B and C get a top margin of 900 - 120 = 780.
     */
    private fun layoutViews() {
        val layoutParams = findViewById<RelativeLayout>(R.id.content_views).layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = screenWidth
        layoutParams.height = screenWidth
        findViewById<RelativeLayout>(R.id.content_views).layoutParams = layoutParams

        val layoutParamsA = findViewById<ImageView>(R.id.circle_a_image).layoutParams as RelativeLayout.LayoutParams
        layoutParamsA.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParamsA.topMargin = screenWidth / 3 - ScreenUtils.dp2px(this, 15f)
        findViewById<ImageView>(R.id.circle_a_image).layoutParams = layoutParamsA

        val layoutParamsATxt = findViewById<TextView>(R.id.circle_a_txt).layoutParams as RelativeLayout.LayoutParams
        layoutParamsATxt.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParamsATxt.addRule(RelativeLayout.BELOW, R.id.circle_a_image)
        findViewById<TextView>(R.id.circle_a_txt).layoutParams = layoutParamsATxt

        val layoutParamsB = findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams as RelativeLayout.LayoutParams
        // Multiplying before dividing keeps integer division exact; 1080 * 5 / 6 is 900.
        layoutParamsB.topMargin = screenWidth * 5 / 6 - ScreenUtils.dp2px(this, 40f)
        // B is centred on the first quarter of the width, C on the third quarter: 270 and 810
        // minus the dp2px value for 30dp.
        layoutParamsB.leftMargin = screenWidth / 4 - ScreenUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_b_views).layoutParams = layoutParamsB

        val layoutParamsC = findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams as RelativeLayout.LayoutParams
        layoutParamsC.topMargin = screenWidth * 5 / 6 - ScreenUtils.dp2px(this, 40f)
        layoutParamsC.leftMargin = screenWidth * 3 / 4 - ScreenUtils.dp2px(this, 30f)
        findViewById<RelativeLayout>(R.id.circle_c_views).layoutParams = layoutParamsC
    }

    /**
     * Both when blocks must read selectedMode on opposite sides of the assignment. For example,
     * going from mode 1 to 3 retracts line A, sets mode 3, extends line C and then swaps the
     * icons.
     */
    private fun switchMode(newMode: Int) {
        // Tapping the mode that is already selected starts no animations.
        if (triangleView.selectedMode != newMode) {
            // 动画隐藏当前模式的竖线
            when (triangleView.selectedMode) {
                1 -> animateCircleALineUp()
                2 -> animateCircleBOut()
                else -> animateCircleCOut()
            }
            currentMode = newMode
            triangleView.selectedMode = currentMode

            // 动画显示新模式的竖线
            when (currentMode) {
                1 -> animateCircleALineDown()
                2 -> animateCircleBIn()
                else -> animateCircleCIn()
            }
            setIconsForMode(currentMode)
        }
    }

    // 竖线向下滑动动画
    private fun animateCircleALineDown() {
        // Both ends are read from the view when the call is made, so the animation runs from
        // startY to whatever circleALineStopY holds at that moment.
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleALineStopY",
            triangleView.startY,
            triangleView.circleALineStopY
        )
        animator.duration = 300
        animator.start()
    }

    private fun animateCircleALineUp() {
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleALineStopY",
            triangleView.circleALineStopY,
            triangleView.startY
        )
        animator.duration = 300
        animator.start()
    }

    /**
     * The Y and X animators start together with the same 300 ms duration, so both coordinates of
     * the line end move in step.
     */
    private fun animateCircleBIn() {
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopY",
            triangleView.circleBLineStartY,
            triangleView.circleBLineStopY
          )
        animator.duration = 300
        animator.start()

        val animator2 = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopX",
            triangleView.circleBLineStartX,
            triangleView.circleBLineStopX
          )
        animator2.duration = 300
        animator2.start()
    }

    /**
     * Runs the same pair as animateCircleBIn with the ends swapped, bringing the line end back to
     * its start point.
     */
    private fun animateCircleBOut() {
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopY",
            triangleView.circleBLineStopY,
            triangleView.circleBLineStartY
         )
        animator.duration = 300
        animator.start()

        val animator2 = ObjectAnimator.ofFloat(
            triangleView,
            "circleBLineStopX",
            triangleView.circleBLineStopX,
            triangleView.circleBLineStartX
         )
        animator2.duration = 300
        animator2.start()
    }

    /**
     * Same paired X/Y animation as mode B, applied to the C line properties.
     */
    private fun animateCircleCIn() {
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopY",
            triangleView.circleCLineStartY,
            triangleView.circleCLineStopY
          )
        animator.duration = 300
        animator.start()

        val animator2 = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopX",
            triangleView.circleCLineStartX,
            triangleView.circleCLineStopX
          )
        animator2.duration = 300
        animator2.start()
    }

    private fun animateCircleCOut() {
        val animator = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopY",
            triangleView.circleCLineStopY,
            triangleView.circleCLineStartY
         )
        animator.duration = 300
        animator.start()

        val animator2 = ObjectAnimator.ofFloat(
            triangleView,
            "circleCLineStopX",
            triangleView.circleCLineStopX,
            triangleView.circleCLineStartX
         )
        animator2.duration = 300
        animator2.start()
    }

    /**
     * The switch is on currentMode, and each caller passes that same value. Mode 1 selects A, 2
     * selects B, and any other value selects C; the other two images get their _un drawables.
     */
    private fun setIconsForMode(mode: Int) {
        when(currentMode) {
            1 -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_sel)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            2 -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_sel)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_un)
            }
            else -> {
                findViewById<ImageView>(R.id.circle_a_image).setImageResource(R.mipmap.h_detection_text_un)
                findViewById<ImageView>(R.id.circle_b_image).setImageResource(R.mipmap.h_detection_image_un)
                findViewById<ImageView>(R.id.circle_c_image).setImageResource(R.mipmap.h_detection_vedio_sel)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The width has to be known before layoutViews, and setContentView has to come before it
        // so that findViewById can find the views.
        screenWidth = ScreenUtils.getScreenSize(this)[0]
        setContentView(R.layout.activity_test_ui)
        layoutViews()

        // 此处直接设定初始模式，确保一进来就展现默认模式的视觉效果
        currentMode = 1
        triangleView = findViewById(R.id.triangleView)
        triangleView.selectedMode = currentMode

        // 延迟执行动画，让界面完全初始化后再展示动画
        handler.postDelayed({
            setIconsForMode(currentMode)
            triangleView.selectedMode = currentMode
            animateCircleALineDown()
        }, 500)

        // Only ACTION_UP changes the mode, so a press or a drag on a region does nothing until the
        // finger lifts. Touch types other than MODE_A, MODE_B and MODE_C are ignored.
        triangleView.setOnTouchListener(object : TriangleView.OnSelectListener {
            override fun onSelect(touchType: Int, actionMasked: Int) {
                // MODE_A, MODE_B and MODE_C map to modes 1, 2 and 3, which are the values
                // switchMode and setIconsForMode handle.
                if (TriangleView.MODE_A == touchType) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        switchMode(1)
                    }
                } else if (TriangleView.MODE_B == touchType) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        switchMode(2)
                    }
                } else if (TriangleView.MODE_C == touchType) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        switchMode(3)
                    }
                }
            }
        })
    }
}

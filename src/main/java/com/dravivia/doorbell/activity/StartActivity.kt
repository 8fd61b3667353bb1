/*
 * Runs the entry screen: a looping background video, the app version, and login and register
 * buttons. Before either button goes on, a one-time privacy consent dialog appears unless the
 * SHOW_PRIVACY preference is already true. Agreeing stores that flag and opens RegisterOrLogin
 * with extras that set its mode and, for registration, say whether consent was given just now. The
 * video is paused and resumed along with the activity's lifecycle.
 */
package com.dravivia.doorbell.activity

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.util.AppActivityManager
import com.dravivia.doorbell.util.PrefsStore
import com.dravivia.doorbell.util.Unreachable
import com.dravivia.doorbell.widget.MyVideoView
import com.dravivia.doorbell.widget.PrivacyDialog
import com.ren68.rexing.R

class StartActivity : AppCompatActivity() {
    //是否已显示过用户使用协议，如果已经出现过，则不用再次弹出
    private var privacyShown = false
    /**
     * Set only when consent is given through the register button; it is passed on as
     * show_privacy_this_time.
     */
    private var showPrivacyThisTime = false
    private var activityTask: Unreachable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // statusBarColor requires API 21. The flags let the video run under a transparent status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            val decorView = window.decorView
            decorView.systemUiVisibility = ((View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN))
            window.statusBarColor = Color.TRANSPARENT
        }
        //设置背景视频
        findViewById<MyVideoView>(id.video_view)
                .setVideoURI(
                        Uri.parse("android.resource://"
                                + this.packageName + "/2131689472")
                )
        //设置视频为裁剪填充，并循环播放
        findViewById<MyVideoView>(id.video_view).setOnPreparedListener(LoopingPreparedListener)
        findViewById<TextView>(id.version).setText(
                DoorbellApplication.appVersionName
        )
        //如果正在激活账号，则直接退出
        if (AppActivityManager.getInstance().countActivitiesOfClass(ActivateAccount::class.java) > 0) {
            finish()
        }
        // Read once here. After agreeing, the activity goes straight to openRegisterOrLogin, which
        // finishes it, so this field is not updated again.
        privacyShown = PrefsStore.getPrefBoolean(this, "SHOW_PRIVACY", false)
        // Action 0 means login and 1 means register.
        findViewById<Button>(id.go_login).setOnClickListener { checkPrivacyThenProceed(0) }
        findViewById<Button>(id.go_register).setOnClickListener { checkPrivacyThenProceed(1) }
    }

    /**
     * 未显示过用户使用协议时先弹出协议，同意后再跳转
     */
    private fun checkPrivacyThenProceed(action: Int) {
        // When consent is already stored, the dialog is skipped.
        if (privacyShown) {
            openRegisterOrLogin(action)
        } else {
            //先弹出协议同意，同意后再切换到输入账号
            val pd = PrivacyDialog(
                    this,
                    this.getString(R.string.privacy_policy),
                    this.getString(R.string.privacy_policy_content)
            )
            pd.setCancelText(this.getString(R.string.unagreen))
            // Agreeing stores consent so later launches skip the dialog, then continues with the
            // same action.
            pd.setConfirmButton(this.getString(R.string.agreen)) {
                pd.dismiss()
                PrefsStore.putPrefBoolean(this@StartActivity, "SHOW_PRIVACY", true)
                if (action == 1) {
                    showPrivacyThisTime = true
                }
                openRegisterOrLogin(action)
            }
            // Both links open UserAgreementActivity and differ only in the type extra: 0 for the
            // user agreement, 1 for the privacy policy.
            pd.setUserAgreementClickListener {
                //显示注册协议详情页
                val intent = Intent(this@StartActivity, UserAgreementActivity::class.java)
                intent.putExtra(DoorbellApplication.userAgreementTypeKey, 0)
                startActivity(intent)
            }
            pd.setPrivacyPolicyClickListener {
                //显示隐私政策详情页
                val intent = Intent(this@StartActivity, UserAgreementActivity::class.java)
                intent.putExtra(DoorbellApplication.userAgreementTypeKey, 1)
                startActivity(intent)
            }
            pd.show()
        }
    }

    /**
     * 跳转到相应页面
     */
    private fun openRegisterOrLogin(action: Int) {
        val intent = Intent(this@StartActivity, RegisterOrLogin::class.java)
        // Any action other than 0 counts as register. Login sends login_or_register false and
        // is_login true; register sends the reverse, plus show_privacy_this_time.
        if (action == 0) {
            intent.putExtra("login_or_register", false)
            intent.putExtra("is_login", true)
        } else {
            intent.putExtra("login_or_register", true)
            intent.putExtra("is_login", false)
            //show_privacy_this_time表示注册时协议是否在本次显示过
            intent.putExtra("show_privacy_this_time", showPrivacyThisTime)
        }
        startActivity(intent)
        // Finishing keeps the start screen out of the back stack.
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Pausing here and starting in onResume ties playback to visibility; onResume also begins
        // the first playback after onCreate.
        findViewById<MyVideoView>(id.video_view).pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MyVideoView>(id.video_view).start()
    }

    override fun onStop() {
        super.onStop()
        if (activityTask != null) {
            activityTask!!.fail()
        }
    }

    companion object {
        //监听循环播放
        private object LoopingPreparedListener : MediaPlayer.OnPreparedListener {
            /**
             * A stateless singleton shared by every instance. On prepare it loops the clip and
             * scales it to fill the view, cropping any overflow instead of letterboxing.
             */
            override fun onPrepared(mp: MediaPlayer) {
                mp.isLooping = true
                mp.setVideoScalingMode(
                        MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            }
        }
    }
}

/*
 * Shows a splash layout drawn edge to edge under transparent system bars, then opens StartActivity
 * after one second and closes itself.
 */
package com.dravivia.doorbell.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ren68.rexing.R

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.requestFeature(Window.FEATURE_NO_TITLE) //隐藏标题
        // The status and navigation bar colour setters need API 21, so older devices keep their
        // default bars.
        if (Build.VERSION.SDK_INT >= 21) {
            //透明状态栏和导航栏，内容延伸到系统栏下方
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // These layout flags let the content extend beneath the status and navigation bars,
            // which the transparent colours set below then reveal.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_splash)
        //1秒后跳转到启动页
        Handler().postDelayed({
            // Runs on the main thread after 1000 ms, because the Handler is created on it.
            // Finishing removes the splash, so going back from StartActivity doesn't return here.
            val intent2 = Intent(this@SplashActivity, StartActivity::class.java)
            startActivity(intent2)
            finish()
        },1000)
    }
}

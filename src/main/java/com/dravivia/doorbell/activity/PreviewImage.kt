/*
 * Shows one image full screen, loaded with Glide from the string passed in the launching intent
 * under "extra_chat_image_uri". On API 21 and up the window is drawn edge to edge behind
 * transparent status and navigation bars. Tapping either the image or the back control closes the
 * screen.
 */
package com.dravivia.doorbell.activity

import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.dravivia.doorbell.util.BaseActivity
import com.ren68.rexing.R
import kotlinx.android.synthetic.main.activity_preview_image.*

class PreviewImage : BaseActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must run before setContentView below, or Android throws an
        // AndroidRuntimeException.
        window.requestFeature(Window.FEATURE_NO_TITLE)//设置无标题
        // The system bar colour setters exist only from API 21, so older devices keep the default
        // window.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        setContentView(R.layout.activity_preview_image)
        back.setOnClickListener { finish() }
        image.setOnClickListener { finish() }
        val uri = intent.getStringExtra("extra_chat_image_uri")
        Glide.with(this).load(uri).into(image)
    }
}

/*
 * Shows a web page whose address arrives in the "jump_url" intent extra, with that address as the
 * one-line screen title. onCreate configures the WebView and installs UrlLoadingWebViewClient so
 * links keep loading in the same view. It then makes the first request with app and device
 * headers. The back key steps through the page history before leaving, while the top-left button
 * closes the screen at once.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.util.CommentUtils
import com.dravivia.doorbell.widget.DeviceHelper
import com.ren68.rexing.R

class CustomerServiceADDetailActivity: Activity() {
    private var jumpUrl: String = ""

    /**
     * Returning true tells the WebView that the host handled the navigation. This client handles
     * it by loading the same URL back into the view, so a tapped link never leaves for an outside
     * browser.
     */
    class UrlLoadingWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (view != null && url != null) {
                view.loadUrl(url)
            }
            return true
        }
    }

    /**
     * Back walks the WebView history first: after following two links it takes two presses to
     * return to the first page and a third to close the screen.
     */
    public override fun onBackPressed() {
        if (findViewById<WebView>(id.web_view).canGoBack()) {
            findViewById<WebView>(id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Assigning the field replaces any other system UI flags, leaving only the dark status-bar
        // icons meant for a light background.
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_custmoer_service_ad)
        jumpUrl = intent.getStringExtra("jump_url").toString()
        findViewById<TextView>(id.activity_title).setSingleLine(true)
        findViewById<TextView>(id.activity_title).text = jumpUrl
        val webSettings = findViewById<WebView>(id.web_view).settings
        webSettings.javaScriptEnabled = true
        // The mixed-content setter exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.builtInZoomControls = true
        findViewById<WebView>(id.web_view).setWebViewClient(UrlLoadingWebViewClient())

        var headerParamMap = hashMapOf<String, String>()
        headerParamMap.put("AppName", DoorbellApplication.APP_NAME)
        headerParamMap.put("AppLang", CommentUtils.getLanguage())
        headerParamMap.put("AppVersion", DoorbellApplication.mCurrentAPKVersionName)
        headerParamMap.put("OS", "2")
        // SystemVersion joins brand, model, OS version and CPU ABI with underscores into a single
        // header value.
        headerParamMap.put("SystemVersion", "${DeviceHelper.getBrand()}_${DeviceHelper.getModel()}_${DeviceHelper.getOsVersion()}_${DeviceHelper.getCpuAbi()}")
        // The headers go only with this first request; the client is already set, so later link
        // taps are routed through it.
        findViewById<WebView>(id.web_view).loadUrl(jumpUrl, headerParamMap)

        findViewById<ImageButton>(id.btn_left).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }

        })
    }
}

/*
 * Shows the same help center page as HelpCenterActivity, in a WebView with JavaScript on, loading
 * HELP_CENTER_URL plus the app language and app name. It follows that flow step for step but
 * extends AppCompatActivity instead of BaseActivity. A progress dialog spans each page load. Back,
 * from the key or the top-left button, moves through web history before closing.
 */
package com.dravivia.doorbell.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.CommentUtils
import com.dravivia.doorbell.widget.ProgressDialogManager
import com.ren68.rexing.R

class HelpCenterBeforeLoginActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = option
        setContentView(R.layout.activity_help_center)

        // A tap returns to the previous help page if there is one; at the first page it closes the
        // screen.
        findViewById<ImageButton>(id.btn_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (findViewById<WebView>(id.webview).canGoBack()) {
                    findViewById<WebView>(id.webview).goBack()
                } else {
                    finish()
                }
            }
        })
        // INVISIBLE keeps the right button's space in the title bar, so the title stays where it
        // is while only the back button can be used.
        findViewById<ImageButton>(id.btn_right).visibility = View.INVISIBLE

        findViewById<TextView>(id.activity_title).text = getString(R.string.left_help_center)

        val webview: WebView = findViewById<WebView>(id.webview)

        val mWebSettings: WebSettings = webview.settings
        mWebSettings.javaScriptEnabled = true

        // showProgress on page start and dismissDialog on page finish bracket each load, with this
        // activity passed as the dialog's context.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                ProgressDialogManager.dismissDialog()
            }

            override fun onPageStarted(webView: WebView?, url: String?, bitmap: Bitmap?) {
                super.onPageStarted(webView, url, bitmap)
                ProgressDialogManager.showProgress(this@HelpCenterBeforeLoginActivity, R.string.loading)
            }
        }

        // Nothing loads until this call, which comes after the client is set. A language value
        // "de", for example, requests HELP_CENTER_URL + "de/" + APP_NAME.
        findViewById<WebView>(id.webview).loadUrl(ApiClient.HELP_CENTER_URL
                + CommentUtils.getLanguage() + "/" + DoorbellApplication.APP_NAME)
    }

    /**
     * With no history left, this finishes the activity instead of using the default back
     * behaviour.
     */
    public override fun onBackPressed() {
        if (findViewById<WebView>(id.webview).canGoBack()) {
            findViewById<WebView>(id.webview).goBack()
        } else {
            finish()
        }
    }
}

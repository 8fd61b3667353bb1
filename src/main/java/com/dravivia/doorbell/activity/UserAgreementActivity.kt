/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by an int extra, and
 * sends app name, language, version and OS values with the page request.
 */
package com.dravivia.doorbell.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.dravivia.doorbell.DoorbellApplication
import com.dravivia.doorbell.R.id
import com.dravivia.doorbell.util.ApiClient
import com.dravivia.doorbell.util.AppUtils
import com.ren68.rexing.R

class UserAgreementActivity : Activity() {
    private var agreementType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setContentView(R.layout.activity_user_agreement)
        // A missing extra defaults to 0, the agreement; any non-zero value selects the privacy
        // policy.
        agreementType = intent.getIntExtra(DoorbellApplication.userAgreementTypeKey, 0)
        val postData = HashMap<String, String>()
        postData["AppName"] = resources.getString(R.string.app_name)
        postData["AppLang"] = AppUtils.getLanguageCode()
        postData["AppVersion"] = DoorbellApplication.appVersionName
        postData["OS"] = "2"
        if (agreementType == 0) {
            findViewById<TextView>(id.activity_title).text =
                resources.getText(R.string.user_agreement)
            val webView: WebView = findViewById<View>(id.web_view) as WebView
            // The map goes to the additional HTTP headers parameter of loadUrl, so these values
            // travel as request headers rather than a POST body.
            webView.loadUrl(ApiClient.userAgreementUrl, postData)
        } else {
            findViewById<TextView>(id.activity_title).text =
                resources.getText(R.string.privacy_policy)
            val webView: WebView = findViewById<View>(id.web_view) as WebView
            webView.loadUrl(ApiClient.privacyPolicyUrl, postData)
        }
        findViewById<ImageButton>(id.btn_left).setOnClickListener {
            finish()
        }
    }
}

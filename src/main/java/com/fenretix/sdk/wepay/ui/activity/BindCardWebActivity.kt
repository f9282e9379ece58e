/*
 * Loads the URL passed to goBindCardWebPage into a WebView that keeps navigation inside the page.
 * The page never calls setResult, so the caller receives RESULT_CANCELED when it closes.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 绑卡web页面: the bank's own card verification page, opened for a result by the add-card page.
 * Back cancels it.
 */
class BindCardWebActivity : SupportBarUI() {

    companion object {
        private const val KEY_URL = "KEY_URL"

        fun goBindCardWebPage(activity: Activity, requestCode: Int, url: String) {
            activity.startActivityForResult(Intent(activity, BindCardWebActivity::class.java).putExtra(KEY_URL, url), requestCode)
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_bind_card_web)
        setTitle(R.string.wbx_sdk_title_bind_card_web)
        webView = requireView(R.id.wbx_sdk_web_view)
        // A plain WebViewClient keeps links and redirects in this WebView instead of handing them
        // to a browser app.
        webView.webViewClient = WebViewClient()
        intent?.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super so its resources are released together with the
        // page.
        webView.destroy()
        super.onDestroy()
    }
}

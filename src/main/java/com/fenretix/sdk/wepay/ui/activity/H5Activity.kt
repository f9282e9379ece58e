/*
 * Opens a URL in a WebView under a title taken from the intent, or under a default title when none
 * is given. A WebChromeClient drives the progress bar and hides it once loading reaches 100.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * H5页面: shows a web page (agreements, bank notices) under the given title. Back goes back in the
 * page's history first.
 */
class H5Activity : SupportBarUI() {

    companion object {
        private const val KEY_URL = "KEY_URL"
        private const val KEY_TITLE = "KEY_TITLE"

        fun goH5Page(context: Context, url: String, title: String) {
            // Unlike the flow pages, this one takes no streamId or bizCode, only the url and
            // title. FLAG_ACTIVITY_NEW_TASK lets a Context that is not an activity start it.
            context.startActivity(Intent(context, H5Activity::class.java)
                    .putExtra(KEY_URL, url)
                    .putExtra(KEY_TITLE, title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private lateinit var webView: WebView

    private lateinit var progressView: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_h5)
        title = intent?.getStringExtra(KEY_TITLE) ?: getString(R.string.wbx_sdk_title_h5)
        progressView = requireView(R.id.wbx_sdk_pb_web)
        webView = requireView(R.id.wbx_sdk_web_view)
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressView.progress = newProgress
                // For example, progress 60 shows the bar at 60, and at 100 the bar is hidden.
                progressView.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        intent?.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        // The WebView is destroyed before super so its resources are released together with the
        // page.
        webView.destroy()
        super.onDestroy()
    }
}

/*
 * Shows toasts from any thread and keeps one Toast to reuse: per Activity in tags on its decor
 * view, otherwise in the file-level cache. showToast builds a closure that runs at once on the
 * main thread or is posted to mainHandler. A new Toast is built only when none is stored or the
 * text differs from the stored text.
 */
package com.fenretix.sdk.wepay.base.extentions

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.fenretix.sdkex.wepay.R

fun Activity.cancelToast() {
    (window.decorView.getTag(R.id.wbx_sdk_tag_toast)?.convert<Toast>())?.cancel()
    window.decorView.setTag(R.id.wbx_sdk_tag_toast, null)
}

inline val Context.networkInfo: NetworkInfo?
    get() = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo


private val mainHandler = Handler(Looper.getMainLooper())


fun Context.showToast(text: String, duration: Int = Toast.LENGTH_LONG) {
    val show = {
        if (this is Activity) {
            // A destroyed Activity gets no toast and its tags are left unchanged.
            if (!isDestroyed) {
                var toast = window.decorView.getTag(R.id.wbx_sdk_tag_toast)
                val message = window.decorView.getTag(R.id.wbx_sdk_tag_toast_message)
                // Showing "A" then "A" reuses the stored Toast, while "A" then "B" builds a new
                // one.
                if (toast.isNull() || toast !is Toast || text != message) {
                    toast = Toast.makeText(
                        this,
                        text,
                        duration
                    )
                    window.decorView.setTag(R.id.wbx_sdk_tag_toast, toast)
                    window.decorView.setTag(R.id.wbx_sdk_tag_toast_message, text)
                }
                (toast as? Toast)?.let { toast1 ->
                    toast1.setText(text)
                    toast1.show()
                }
            }
        } else {
            if (cachedToast.isNull() || text != cachedToastText) {
                cachedToast =
                    Toast.makeText(
                        this@showToast.applicationContext,
                        text,
                        duration
                    )
                cachedToastText = text
            }
            cachedToast?.apply {
                setText(text)
            }?.show()
        }
        Unit
    }
    if (Looper.getMainLooper() == Looper.myLooper()) {
        show()
    } else {
        // Clears every pending post on this handler, so only the latest off-thread toast request
        // is kept.
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.post {
            show()
        }
    }
}

/**
 * This cache is read and written only on the main thread, where show always runs.
 */
private var cachedToast: Toast? = null
private var cachedToastText: String? = null

fun Context.showToast(textId: Int, duration: Int = Toast.LENGTH_LONG) {
    showToast(
        resources.getString(textId),
        duration
    )
}

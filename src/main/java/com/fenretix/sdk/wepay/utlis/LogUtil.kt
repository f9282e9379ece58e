/*
 * Writes one page lifecycle message through android.util.Log, with no SDK-side switch. A null
 * message logs as null.
 */
package com.fenretix.sdk.wepay.utlis

import android.util.Log

/**
 * Lifecycle logs of the pages, at debug level; whether they show is left to the platform's log
 * level for the tag (adb shell setprop log.tag.Fenretix-Page ...).
 */
object LogUtil {
    private const val TAG = "Fenretix-Page"

    @JvmStatic
    fun d(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}

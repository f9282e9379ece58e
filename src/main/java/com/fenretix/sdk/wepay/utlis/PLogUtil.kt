/*
 * Unconditional warning and error wrappers over android.util.Log under one tag. The two-argument
 * warning also logs the throwable's stack trace, and null messages print as null.
 */
package com.fenretix.sdk.wepay.utlis

import android.util.Log

/**
 * Warnings and errors the host should see in every build: written whatever the debug setting.
 */
object PLogUtil {
    private const val TAG = "Fenretix"

    @JvmStatic
    fun w(msg: String?) {
        Log.w(TAG, msg.toString())
    }

    @JvmStatic
    fun w(msg: String?, tr: Throwable?) {
        Log.w(TAG, msg.toString(), tr)
    }

    @JvmStatic
    fun e(msg: String?) {
        Log.e(TAG, msg.toString())
    }
}

/*
 * Four level-specific wrappers over android.util.Log under one tag. Each reads the flag at call
 * time, so switching it takes effect on the next call. A null message is written as the text null.
 */
package com.fenretix.sdk.wepay.utlis

import android.util.Log
import com.fenretix.sdk.wepay.constant.FenretixConstants

/**
 * Debug logs: written only while FenretixConstants.logEnabled is on (WalletPay.setDebug).
 */
object DebugLogUtils {
    private const val TAG = "Fenretix-Debug"

    @JvmStatic
    fun d(msg: String?) {
        if (FenretixConstants.logEnabled) Log.d(TAG, msg.toString())
    }

    @JvmStatic
    fun i(msg: String?) {
        if (FenretixConstants.logEnabled) Log.i(TAG, msg.toString())
    }

    @JvmStatic
    fun w(msg: String?) {
        if (FenretixConstants.logEnabled) Log.w(TAG, msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        if (FenretixConstants.logEnabled) Log.e(TAG, msg.toString())
    }
}

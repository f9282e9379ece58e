package com.fenretix.sdk.wepay.base.extentions

import android.app.Activity
import android.content.Context

/**
 * Shows [text] as a long toast from [context]; the same as context.showToast(text).
 */
fun showToast(context: Context, text: String) {
    context.showToast(text)
}

/**
 * Cancels the toast [activity] is showing; the same as activity.cancelToast().
 */
fun cancelToast(activity: Activity) {
    activity.cancelToast()
}

/*
 * Keeps at most one AlertDialog at a time: showMessage dismisses any earlier one before building a
 * new, non-cancelable dialog. The confirm button reads onConfirm when it is clicked, not when the
 * dialog is built, so the listener may be set before or after showing.
 */
package com.fenretix.sdk.wepay.ui.view.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A message with two buttons: the left one only closes the dialog, the right one confirms.
 */
class Alert2ChooseDialog {

    private var dialog: AlertDialog? = null

    private var onConfirm: (() -> Unit)? = null

    /**
     * Shows [message] over [activity] with [left] (cancel) and [right] (confirm) buttons. Nothing
     * is shown over a finishing activity.
     */
    fun showMessage(activity: Activity, message: String, left: String, right: String) {
        // Returns before touching the current dialog, which stays as it was.
        if (activity.isFinishing) return
        dismiss()
        dialog = AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(left, null)
                .setPositiveButton(right) { _, _ -> onConfirm?.invoke() }
                .show()
    }

    /**
     * What the right button does; it may be set after [showMessage].
     */
    fun setOnConfirmClickListener(listener: () -> Unit) {
        onConfirm = listener
    }

    private fun dismiss() {
        // Only a dialog that is showing is dismissed, but the reference is cleared either way.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}

/*
 * Inflates the loading layout as the dialog's only view when the dialog is constructed. It blocks
 * both cancel by back press and cancel by touching outside, so only code can close it.
 */
package com.fenretix.sdk.wepay.ui.view.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import com.fenretix.sdkex.wepay.R

/**
 * The SDK's page loading dialog (DialogConfig's default loading class): a spinner and "加载中",
 * not cancelable by the person.
 */
open class LoadingDialog(context: Context) : AlertDialog(context) {

    init {
        setView(LayoutInflater.from(context).inflate(R.layout.wbx_sdk_dialog_loading, null))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}

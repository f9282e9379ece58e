/*
 * Offers the actions on the pay code as a bottom sheet over the caller, opened for a result. The
 * caller starts it with its own request code and reads KEY_ACTION from the returned intent. Close
 * gives ACTION_CLOSE_PAYCODE with RESULT_OK. Cancel or back finishes without setResult, so the
 * caller sees RESULT_CANCELED.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdkex.wepay.R

/**
 * 付款码功能菜单: what can be done with the pay code, shown as a dialog at the bottom and opened for
 * a result. Choosing an action gives RESULT_OK with [KEY_ACTION]; cancel gives RESULT_CANCELED.
 */
class OwnPaycodeBottomFunctionDialogActivity : UI() {

    companion object {
        const val KEY_ACTION = "KEY_ACTION"
        const val ACTION_CLOSE_PAYCODE = "close_paycode"

        fun goPaycodeFunctionPage(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, OwnPaycodeBottomFunctionDialogActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_dialog_own_paycode_functions)
        setTitle(R.string.wbx_sdk_title_paycode_functions)
        // Gravity and size are set on the window after setContentView, so the window sits at the
        // screen bottom, spans its full width and is only as tall as its content.
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.wbx_sdk_tv_close_paycode)?.setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra(KEY_ACTION, ACTION_CLOSE_PAYCODE))
            finish()
        }
        findViewById<View>(R.id.wbx_sdk_tv_cancel)?.setOnClickListener { finish() }
    }
}

package com.fenretix.sdk.wepay.features.validate

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 验证密码页面: the pay password, validated for the host.
 */
class ValidatePasswordActivity : SupportBarUI() {

    companion object {
        fun start(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, ValidatePasswordActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var passwordView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_validate_password)
        setTitle(R.string.wbx_sdk_title_validate_password)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        if (!InputRules.isPayPassword(passwordView.text)) {
            showToast(R.string.wbx_sdk_error_pay_password)
            return
        }
        completeStep()
    }
}

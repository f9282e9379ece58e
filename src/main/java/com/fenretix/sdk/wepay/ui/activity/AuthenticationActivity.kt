/*
 * Checks the name and ID number on the device, then calls one of two real-name APIs on
 * Dispatchers.IO and completes the step on success. A loading state shows while the request runs.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 认证信息页面: the person's name and ID number for the real-name check (authUser); with the name
 * left empty only the ID number is checked (authSingleIdCardNo). A refusal shows the server's cause.
 */
class AuthenticationActivity : SupportBarUI() {

    companion object {
        fun goAuthenticationPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, AuthenticationActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var realNameView: EditText

    private lateinit var idCardNoView: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_authentication)
        setTitle(R.string.wbx_sdk_title_authentication)
        realNameView = requireView(R.id.wbx_sdk_et_real_name)
        idCardNoView = requireView(R.id.wbx_sdk_et_id_card_no)
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onConfirm() }
    }

    /**
     * The name is optional: an empty field skips its check, while the ID number is always checked.
     */
    private fun onConfirm() {
        when {
            realNameView.text.isNotEmpty() && !InputRules.isRealName(realNameView.text) -> showToast(R.string.wbx_sdk_error_real_name)
            !InputRules.isIdCardNo(idCardNoView.text) -> showToast(R.string.wbx_sdk_error_id_card_no)
            else -> authenticate(realNameView.text.trim().toString(), idCardNoView.text.trim().toString())
        }
    }

    private fun authenticate(name: String, idCardNo: String) {
        // Loading shows before the coroutine starts and hides once the result is back, whether the
        // call succeeded or failed.
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                // An empty name picks the ID-only call, which also sends isEncryption; the call
                // with both fields sends no such flag.
                if (name.isEmpty()) wePayAPI.authSingleIdCardNo(mapOf("isEncryption" to true, "idCardNo" to idCardNo))
                else wePayAPI.authUser(mapOf("name" to name, "idCardNo" to idCardNo))
            }
            handlerLoading(false)
            // A failure goes to handleFailure; success calls completeStep.
            result.either({ handleFailure(it) }, { completeStep() })
        }
    }
}

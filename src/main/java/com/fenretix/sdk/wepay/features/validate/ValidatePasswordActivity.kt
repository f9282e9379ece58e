/*
 * Reads the default auth type once, in onCreate. It wires the keyboard and the confirm button to
 * checkPayPassword with the password and error views, then shows or hides the face button and the
 * password controls by that type. A passed face check completes the step through completeStep; the
 * password path is left entirely to checkPayPassword.
 */
package com.fenretix.sdk.wepay.features.validate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.pay.flow.chain.LivenessImageHolder
import app.pay.flow.chain.ResultCodeMapper
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessDialog
import com.fenretix.sdk.wepay.ui.activity.checkPayPassword
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R

/**
 * 验证密码页面: the owner, validated for the host the way WalletPay.currentDefaultValidatePasswordType
 * asks: by the pay password (typed on the password keyboard and checked by the server,
 * checkTradePassword), by a face check, by either as the person chooses (OPTIONAL), or by the
 * password with the face check beside it when the wallet has face pay open (PAY_PASSWORD). A wrong
 * password shows the server's cause and error count.
 */
class ValidatePasswordActivity : SupportBarUI() {

    companion object {
        /**
         * Its own liveness request code, separate from the 0x5401 used by the cashier pages.
         */
        private const val REQUEST_LIVENESS = 0x5403

        fun start(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, ValidatePasswordActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var passwordView: EditText

    private lateinit var errorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_validate_password)
        setTitle(R.string.wbx_sdk_title_validate_password)
        passwordView = requireView(R.id.wbx_sdk_et_password)
        errorView = requireView(R.id.wbx_sdk_tv_pwd_error)
        requireView<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard).input = passwordView
        // checkPayPassword receives both the password field and the error view it may write into.
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { checkPayPassword(passwordView, errorView) }
        val type = WalletPay.currentDefaultValidatePasswordType
        // An exact, case-sensitive match with "OPEN". When the biz, bizPlus or walletSafety is
        // missing, this is false.
        val faceOpen = getBiz()?.evoke?.bizPlus?.walletSafety?.faceScanSwitch == "OPEN"
        // && binds tighter than ||, so faceOpen counts only for PAY_PASSWORD. FORCE_SCAN_FACE and
        // OPTIONAL always show the face button.
        if (type == PayAuthType.FORCE_SCAN_FACE || type == PayAuthType.OPTIONAL || type == PayAuthType.PAY_PASSWORD && faceOpen) {
            requireView<View>(R.id.wbx_sdk_btn_scan_face).apply {
                visibility = View.VISIBLE
                setOnClickListener { WbxSilentLivenessDialog.goLivenessPage(this@ValidatePasswordActivity, REQUEST_LIVENESS) }
            }
        }
        // For a face-only check, the tip, field, confirm button and keyboard are hidden, leaving
        // only the face button.
        if (type == PayAuthType.FORCE_SCAN_FACE) {
            listOf(R.id.wbx_sdk_tv_pwd_tip, R.id.wbx_sdk_et_password,
                    R.id.wbx_sdk_btn_confirm, R.id.wbx_sdk_password_keyboard).forEach { requireView<View>(it).visibility = View.GONE }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LIVENESS) return
        val faceImage = LivenessImageHolder.take()
        // A passed face check completes the step without sending any password to the server.
        if (resultCode == RESULT_OK && faceImage != null) {
            completeStep()
        } else {
            showToast(ResultCodeMapper.toMessage(resultCode))
        }
    }
}

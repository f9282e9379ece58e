/*
 * Runs the security settings: changing the pay password in a dialog, switching face pay, and
 * starting the find-password and user-info flows. Both flows start through startStep as
 * SetupPasswordStream chains on this page's evoke, and onResume hides the loading they leave
 * behind. The face switch and the password change each call the server in a coroutine. The
 * blocking call runs on Dispatchers.IO, and the views are updated afterwards.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.pay.flow.chain.BizChainProcessor
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.SetupPasswordStream
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.domain.bean.PayPassWordValidOriginal
import com.fenretix.sdk.wepay.ui.base.InputRules
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.PasswordKeyboardView
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 安全设置页面: change or find the pay password, switch face pay, see the owner's information. The
 * person leaves it by back. Finding the password and the owner's information run as flows of their
 * own over this page; changing the password and the face switch are asked here.
 */
class SettingActivity : SupportBarUI() {

    companion object {
        fun goSettingsPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, SettingActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var modifyPasswordItem: View

    private lateinit var findPasswordItem: View

    private lateinit var facePaySwitch: Switch

    private lateinit var userInfoItem: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_setting)
        setTitle(R.string.wbx_sdk_title_setting)
        modifyPasswordItem = requireView(R.id.wbx_sdk_item_modify_password)
        findPasswordItem = requireView(R.id.wbx_sdk_item_find_password)
        facePaySwitch = requireView(R.id.wbx_sdk_switch_face_pay)
        userInfoItem = requireView(R.id.wbx_sdk_item_user_info)
        modifyPasswordItem.setOnClickListener { modifyPassword() }
        findPasswordItem.setOnClickListener { startStep(FenretixBizCode.FIND_PAY_PASSWORD) }
        userInfoItem.setOnClickListener { startStep(FenretixBizCode.USER_INFO) }
        // The switch starts on only when the evoke's wallet safety holds exactly OPEN; any other
        // value, or a missing one, leaves it off.
        facePaySwitch.isChecked = getBiz()?.evoke?.bizPlus?.walletSafety?.faceScanSwitch == "OPEN"
        // A click listener is used rather than a checked-change listener, so setting isChecked
        // from code after a reply sends no new request. By the time it runs, the switch already
        // shows the new state.
        facePaySwitch.setOnClickListener { switchFacePay(facePaySwitch.isChecked) }
    }

    /** Back from a flow of its own, the loading that flow's start showed here goes. */
    override fun onResume() {
        super.onResume()
        handlerLoading(false)
    }

    /**
     * Runs [code] on this page's evoke as a flow of its own, started here on the main thread; its
     * pages are closed when it ends.
     */
    private fun startStep(code: FenretixBizCode) {
        // With no evoke on this page, nothing starts and nothing is shown.
        val evoke = getBiz()?.evoke ?: return
        BizChainProcessor().startStream(SetupPasswordStream(code, evoke))
    }

    /**
     * The server's face switch after [open] was asked; the switch shows it.
     */
    private fun switchFacePay(open: Boolean) {
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                if (open) wePayAPI.faceScanConfigOpen(IsEncryption()) else wePayAPI.faceScanConfigClose(IsEncryption())
            }
            handlerLoading(false)
            // On failure the switch returns to its state before the click; on success it shows
            // what the server returned, which may differ from what was asked.
            result.either({ handleFailure(it); facePaySwitch.isChecked = !open }, { facePaySwitch.isChecked = it.faceScanSwitch == "OPEN" })
        }
    }

    /**
     * The old pay password, then the new one twice, on the password keyboard; the server checks the
     * old one (setPayPassWordValidOriginal).
     */
    private fun modifyPassword() {
        // The set-password layout is reused as the dialog's content; the non-null assertions rely
        // on that layout holding these views.
        val view = layoutInflater.inflate(R.layout.wbx_sdk_activity_set_pwd, null)
        val tip = view.findViewById<TextView>(R.id.wbx_sdk_tv_pwd_tip)!!
        val input = view.findViewById<EditText>(R.id.wbx_sdk_et_password)!!
        view.findViewById<PasswordKeyboardView>(R.id.wbx_sdk_password_keyboard)!!.input = input
        tip.setText(R.string.wbx_sdk_modify_password_tips)
        val dialog = AlertDialog.Builder(this).setView(view).show()
        // Holds this dialog's entries in order: old password, new password, confirmation. Each
        // opening of the item makes a new list.
        val entries = ArrayList<String>()
        view.findViewById<View>(R.id.wbx_sdk_btn_confirm)!!.setOnClickListener {
            val password = input.text.toString()
            if (!InputRules.isPayPassword(password)) return@setOnClickListener showToast(R.string.wbx_sdk_error_pay_password)
            input.text.clear()
            entries.add(password)
            // Example: old 111111, new 222222 and confirmation 333333 mismatch, so the two new
            // entries are dropped. The size falls back to 1, and the tip asks for the new password
            // again.
            if (entries.size == 3 && entries[1] != entries[2]) {
                entries.subList(1, 3).clear()
                showToast(R.string.wbx_sdk_error_password_mismatch)
            }
            // The tip is for the next entry: after the old password it asks for the new one, and
            // after the new one for its repeat. Size 3 means all three are in and matching, so
            // they are sent.
            when (entries.size) {
                1 -> tip.setText(R.string.wbx_sdk_set_password_tips)
                2 -> tip.setText(R.string.wbx_sdk_set_password_again_tips)
                else -> {
                    // The dialog closes before the request, so after a server refusal the change
                    // has to be started again from the item.
                    dialog.dismiss()
                    handlerLoading(true)
                    launch {
                        val request = PayPassWordValidOriginal(entries[0], entries[1], entries[2])
                        val result = withContext(Dispatchers.IO) { wePayAPI.setPayPassWordValidOriginal(request) }
                        handlerLoading(false)
                        result.either({ handleFailure(it) }, {
                            showToast(if (it.status == MerchantStatus.SUCCESS) getString(R.string.wbx_sdk_modify_password_done) else it.cause)
                        })
                    }
                }
            }
        }
    }
}

/*
 * Shows how a payment stream ended, and ends its step whichever way the person leaves.
 * goFinalResultPage hides the loading on the top activity and opens the page with optional status
 * and message overrides. onCreate reads the outcome kept in outcomes under the page's stream id,
 * picks the icon and texts from it, and then lets the overrides replace the texts. Both the
 * complete button and back call completeStep.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import java.util.concurrent.ConcurrentHashMap

/**
 * 结果页面: the outcome of the flow, its last page. The flow has already happened, so leaving the
 * page either way ends the step as done.
 */
class ResultActivity : SupportBarUI() {

    companion object {
        /** The outcome (status, cause) each stream's result page shows, by stream id. */
        internal val outcomes = ConcurrentHashMap<Int, Pair<Status, String>>()

        private const val KEY_STATUS = "KEY_STATUS"
        private const val KEY_MESSAGE = "KEY_MESSAGE"

        /** [status] and [message], when given, are shown instead of the payment's outcome. */
        fun goFinalResultPage(context: Context, streamId: Int, bizCode: FenretixBizCode, status: String? = null, message: String? = null) {
            // The loading shown while this last step started sits on the page below, whose result is out.
            FenretixContextHelper.topActivity?.let { WalletPay.dismissLoading(it) }
            context.startActivity(SupportBarUI.pageIntent(context, ResultActivity::class.java, streamId, bizCode)
                    .putExtra(KEY_STATUS, status).putExtra(KEY_MESSAGE, message))
        }
    }

    private lateinit var resultIcon: ImageView

    private lateinit var statusView: TextView

    private lateinit var messageView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_result)
        setTitle(R.string.wbx_sdk_title_result)
        resultIcon = requireView(R.id.wbx_sdk_iv_result)
        statusView = requireView(R.id.wbx_sdk_tv_result_status)
        messageView = requireView(R.id.wbx_sdk_tv_result_message)
        // A stream with no stored outcome is shown as a success with an empty cause.
        val (status, cause) = outcomes[streamId] ?: (Status.SUCCESS to "")
        val success = status == Status.SUCCESS
        resultIcon.setImageResource(if (success) R.drawable.wbx_sdk_ic_result_success else R.drawable.wbx_sdk_ic_result_fail)
        statusView.setText(if (success) R.string.wbx_sdk_pay_success else R.string.wbx_sdk_pay_fail)
        // On success the message is the amount text from the evoke's account info, and it is left
        // empty if any link of that chain is null; on failure it is the stored cause.
        messageView.text = if (success) getBiz()?.evoke?.bizPlus?.accountInfo?.let { getString(R.string.wbx_sdk_money, it.amountDesc) } else cause
        // A status extra replaces only the texts, because the icon still follows the stored
        // outcome; a missing message extra then clears the message.
        intent.getStringExtra(KEY_STATUS)?.let {
            statusView.text = it
            messageView.text = intent.getStringExtra(KEY_MESSAGE)
        }
        requireView<View>(R.id.wbx_sdk_btn_complete).setOnClickListener {
            completeStep()
            finish()
        }
    }

    /**
     * Back here counts as done, not as a cancel, since the payment has already happened;
     * SupportBarUI.onBackPressed then finishes the page.
     */
    override fun onBackStep() {
        completeStep()
    }
}

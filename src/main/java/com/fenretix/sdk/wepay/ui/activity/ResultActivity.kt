package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 结果页面: the outcome of the flow, its last page. The flow has already happened, so leaving the
 * page either way ends the step as done.
 */
class ResultActivity : SupportBarUI() {

    companion object {
        fun goFinalResultPage(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, ResultActivity::class.java, requestCode, bizCode))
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
        requireView<View>(R.id.wbx_sdk_btn_complete).setOnClickListener {
            completeStep()
            finish()
        }
    }

    override fun onBackStep() {
        completeStep()
    }
}

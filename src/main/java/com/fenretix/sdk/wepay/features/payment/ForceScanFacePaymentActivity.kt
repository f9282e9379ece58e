/*
 * Cashier paid with a face check only. It shows the order and ways to pay, and its single button
 * opens the liveness page through checkFace. A passed check pays from
 * BasePaymentActivity.onActivityResult without any password.
 */
package com.fenretix.sdk.wepay.features.payment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 刷脸支付页面: the order, paid with a liveness check of the owner's face.
 */
class ForceScanFacePaymentActivity : BasePaymentActivity() {

    companion object {
        fun start(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, ForceScanFacePaymentActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var amountView: TextView

    private lateinit var orderInfoView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_force_scan_face_payment)
        setTitle(R.string.wbx_sdk_title_force_scan_face_payment)
        amountView = requireView(R.id.wbx_sdk_tv_pay_amount)
        orderInfoView = requireView(R.id.wbx_sdk_tv_pay_order_info)
        showOrder(amountView, orderInfoView)
        // A failed face check only shows a toast, so the person retries by pressing this button
        // again.
        requireView<View>(R.id.wbx_sdk_btn_scan_face).setOnClickListener {
            checkFace()
        }
    }
}

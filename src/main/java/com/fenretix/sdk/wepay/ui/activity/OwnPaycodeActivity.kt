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
 * 我的付款码页面: the wallet's pay code as bar code and QR code, with refresh and more functions.
 * The person leaves it by back.
 */
class OwnPaycodeActivity : SupportBarUI() {

    companion object {
        private const val REQUEST_FUNCTIONS = 0x5301

        fun toHere(context: Context, requestCode: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, OwnPaycodeActivity::class.java, requestCode, bizCode))
        }
    }

    private lateinit var barcodeView: ImageView

    private lateinit var qrcodeView: ImageView

    private lateinit var codeNumberView: TextView

    private lateinit var refreshView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_own_paycode)
        setTitle(R.string.wbx_sdk_title_own_paycode)
        barcodeView = requireView(R.id.wbx_sdk_iv_barcode)
        qrcodeView = requireView(R.id.wbx_sdk_iv_qrcode)
        codeNumberView = requireView(R.id.wbx_sdk_tv_paycode_number)
        refreshView = requireView(R.id.wbx_sdk_tv_refresh)
        requireView<View>(R.id.wbx_sdk_tv_more).setOnClickListener {
            OwnPaycodeBottomFunctionDialogActivity.goPaycodeFunctionPage(this, REQUEST_FUNCTIONS)
        }
        qrcodeView.setOnClickListener {
            QrcodeDetailActivity.goQrcodeDetailPage(this, codeNumberView.text.toString())
        }
    }
}

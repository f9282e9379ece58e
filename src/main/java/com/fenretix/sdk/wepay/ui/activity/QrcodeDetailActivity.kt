/*
 * Shows the pay code handed to goQrcodeDetailPage as its number and as a QR image. The code
 * travels only in the private KEY_CODE extra. onCreate shows it and then encodes the shown text,
 * so the image always matches the number on screen.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 付款码详情: the pay code shown large for a merchant's scanner. Back returns to the pay code page.
 */
class QrcodeDetailActivity : SupportBarUI() {

    companion object {
        private const val KEY_CODE = "KEY_CODE"

        fun goQrcodeDetailPage(activity: Activity, code: String) {
            // The page is opened from an activity with a plain intent, so no stream id, biz code
            // or new-task flag is set, unlike SupportBarUI.pageIntent.
            activity.startActivity(Intent(activity, QrcodeDetailActivity::class.java).putExtra(KEY_CODE, code))
        }
    }

    private lateinit var qrcodeView: ImageView

    private lateinit var codeNumberView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_qrcode_detail)
        setTitle(R.string.wbx_sdk_title_qrcode_detail)
        qrcodeView = requireView(R.id.wbx_sdk_iv_qrcode)
        codeNumberView = requireView(R.id.wbx_sdk_tv_paycode_number)
        codeNumberView.text = intent?.getStringExtra(KEY_CODE).orEmpty()
        qrcodeView.setImageBitmap(qrcodeImage(codeNumberView.text.toString()))
    }
}

/*
 * Collects both sides of an ID card, has the server read each side, and submits the pair. choose
 * records the wanted side and opens the source picker. onActivityResult then opens the camera or
 * the system image picker and passes the bytes to identify. identify runs ocrIdentify and keeps
 * the picture only when the reading succeeds. onNext needs both pictures and the front reading; it
 * submits them with idCardPicSubmit and opens the result page with the same stream id and biz
 * code.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.pay.flow.chain.Base64Utils
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 上传身份证页面: the two sides of the ID card, each taken (CameraActivity) or picked from the album
 * and read by ocrIdentify. Next submits both (idCardPicSubmit) and opens the result page of the same
 * step with what the front side read, which ends it.
 */
class UploadIdCardActivity : SupportBarUI() {

    companion object {
        /**
         * Distinct request codes tell the source choice apart from the returned picture in
         * onActivityResult.
         */
        private const val REQUEST_SOURCE = 0x5301
        private const val REQUEST_PICTURE = 0x5302

        fun goUploadIdCardPage(context: Context, streamId: Int, bizCode: FenretixBizCode) {
            context.startActivity(SupportBarUI.pageIntent(context, UploadIdCardActivity::class.java, streamId, bizCode))
        }
    }

    private lateinit var frontView: ImageView

    private lateinit var backView: ImageView

    /**
     * Accepted pictures by side, with index 0 for front and 1 for back; a side stays null until
     * its reading succeeds.
     */
    private val pictures = arrayOfNulls<ByteArray>(2)

    private var front: OcrResultBean? = null

    /** The side being taken: 0 front, 1 back. */
    private var side = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_upload_id_card)
        setTitle(R.string.wbx_sdk_title_upload_id_card)
        frontView = requireView(R.id.wbx_sdk_iv_id_card_front)
        backView = requireView(R.id.wbx_sdk_iv_id_card_back)
        frontView.setOnClickListener { choose(0) }
        backView.setOnClickListener { choose(1) }
        requireView<View>(R.id.wbx_sdk_btn_confirm).setOnClickListener { onNext() }
    }

    private fun choose(side: Int) {
        this.side = side
        AuthImageSourceActivity.goAuthImageSourcePage(this, REQUEST_SOURCE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty return from either request changes nothing.
        if (resultCode != RESULT_OK || data == null) return
        if (requestCode == REQUEST_SOURCE) {
            if (data.getStringExtra(AuthImageSourceActivity.KEY_SOURCE) == AuthImageSourceActivity.SOURCE_CAMERA) {
                CameraActivity.goCameraPage(this, REQUEST_PICTURE)
            } else {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
            }
        } else if (requestCode == REQUEST_PICTURE) {
            // The camera returns bytes in KEY_PICTURE, while the picker returns a content Uri
            // whose stream is read whole; if neither gives bytes, nothing happens.
            val picture = data.getByteArrayExtra(CameraActivity.KEY_PICTURE)
                ?: data.data?.let { uri -> contentResolver.openInputStream(uri)?.use { it.readBytes() } }
            // side is read when the picture comes back, so the reading is stored for the side
            // chosen last.
            picture?.let { identify(side, it) }
        }
    }

    private fun identify(side: Int, picture: ByteArray) {
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                wePayAPI.ocrIdentify(mapOf("isEncryption" to true, "type" to "ID_CARD",
                    "side" to if (side == 0) "FRONT" else "BACK", "image" to Base64Utils.encode(picture)))
            }
            handlerLoading(false)
            result.either({ handleFailure(it) }, { ocr ->
                if (ocr.orderStatus != MerchantStatus.SUCCESS) {
                    showToast(ocr.cause)
                } else {
                    // Only a successful reading replaces the picture and, for the front, the kept
                    // reading; a failed one leaves the earlier picture in place.
                    pictures[side] = picture
                    if (side == 0) front = ocr
                    (if (side == 0) frontView else backView).setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.size))
                }
            })
        }
    }

    private fun onNext() {
        val ocr = front
        // pictures always has two slots, so destructuring yields front and back.
        val (frontPicture, backPicture) = pictures
        if (ocr == null || frontPicture == null || backPicture == null) {
            showToast(R.string.wbx_sdk_error_id_card_pic)
            return
        }
        // The biz code this page was opened with is passed on; without it the result page gets
        // UNKNOWN.
        val bizCode = intent?.getParcelableExtra<FenretixBizCode>(UI.KEY_BIZ) ?: FenretixBizCode.UNKNOWN
        handlerLoading(true)
        launch {
            val result = withContext(Dispatchers.IO) {
                wePayAPI.idCardPicSubmit(mapOf("isEncryption" to true, "frontImage" to Base64Utils.encode(frontPicture),
                    "backImage" to Base64Utils.encode(backPicture)))
            }
            handlerLoading(false)
            result.either({ handleFailure(it) }, {
                // The result page opens over this one, and it is the result page that completes
                // the step.
                UploadIdCardResultActivity.goUploadIdCardResultPage(this@UploadIdCardActivity, streamId, bizCode, ocr)
            })
        }
    }
}

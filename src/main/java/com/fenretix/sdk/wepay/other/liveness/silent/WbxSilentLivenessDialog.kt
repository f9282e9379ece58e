/*
 * Dialog that opens the liveness page and passes that page's result code on to whoever opened the
 * dialog.
 */
package com.fenretix.sdk.wepay.other.liveness.silent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdkex.wepay.R

/**
 * 活体提示: what the face check needs, shown as a dialog; start opens the liveness page. Opened for
 * a result, it passes on the liveness page's result (RESULT_OK or a ResultCodeMapper code); cancel
 * gives RESULT_CANCELED.
 */
class WbxSilentLivenessDialog : UI() {

    companion object {
        /**
         * Request code private to this dialog; results under any other code are ignored.
         */
        private const val REQUEST_LIVENESS = 0x5101

        fun goLivenessPage(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, WbxSilentLivenessDialog::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_dialog_liveness)
        setTitle(R.string.wbx_sdk_title_liveness_tips)
        // Touching outside does not close it; until a result arrives, the dialog's result stays
        // RESULT_CANCELED.
        setFinishOnTouchOutside(false)
        findViewById<View>(R.id.wbx_sdk_btn_start_detect)?.setOnClickListener {
            startActivityForResult(Intent(this, WbxSilentLivenessActivity::class.java), REQUEST_LIVENESS)
        }
        findViewById<View>(R.id.wbx_sdk_btn_cancel)?.setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_LIVENESS) return
        // Only the code is passed on, without data, so a cancelled liveness page also ends this
        // dialog with RESULT_CANCELED.
        setResult(resultCode)
        finish()
    }
}

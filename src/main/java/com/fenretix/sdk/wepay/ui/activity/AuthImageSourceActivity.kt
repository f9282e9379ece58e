/*
 * Returns the person's choice of picture source to the caller as an extra, or no data on cancel.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.fenretix.sdk.wepay.platform.UI
import com.fenretix.sdkex.wepay.R

/**
 * 选择图片来源: camera or album for an ID card picture, shown as a dialog and opened for a result.
 * The result carries [KEY_SOURCE]; cancel gives RESULT_CANCELED.
 */
class AuthImageSourceActivity : UI() {

    companion object {
        /**
         * The extra's key and its two possible values; callers compare against these constants.
         */
        const val KEY_SOURCE = "KEY_SOURCE"
        const val SOURCE_CAMERA = "camera"
        const val SOURCE_ALBUM = "album"

        /**
         * The page must be opened for a result, since the choice travels only through
         * onActivityResult under requestCode.
         */
        fun goAuthImageSourcePage(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AuthImageSourceActivity::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_dialog_auth_image_source)
        setTitle(R.string.wbx_sdk_title_auth_image_source)
        findViewById<View>(R.id.wbx_sdk_btn_take_photo)?.setOnClickListener { choose(SOURCE_CAMERA) }
        findViewById<View>(R.id.wbx_sdk_btn_pick_album)?.setOnClickListener { choose(SOURCE_ALBUM) }
        findViewById<View>(R.id.wbx_sdk_btn_cancel)?.setOnClickListener { finish() }
    }

    private fun choose(source: String) {
        // RESULT_OK always carries KEY_SOURCE, so a caller can read the extra whenever the code is
        // RESULT_OK.
        setResult(RESULT_OK, Intent().putExtra(KEY_SOURCE, source))
        finish()
    }
}

package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 拍照页面: the camera preview with the ID card frame and the shutter, opened for a result by the
 * ID card upload. Back cancels it.
 */
class CameraActivity : SupportBarUI() {

    companion object {
        fun goCameraPage(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CameraActivity::class.java), requestCode)
        }
    }

    private lateinit var previewView: FrameLayout

    private lateinit var takePictureButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_camera)
        setTitle(R.string.wbx_sdk_title_camera)
        previewView = requireView(R.id.wbx_sdk_camera_preview)
        takePictureButton = requireView(R.id.wbx_sdk_btn_take_picture)
    }
}

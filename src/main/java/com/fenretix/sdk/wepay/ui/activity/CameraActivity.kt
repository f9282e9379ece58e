/*
 * Places a SenseCameraPreview under the layout's other views, starts it in onResume and stops it
 * in onPause, so the camera is held only while the page is in front. The shutter draws the preview
 * view into a bitmap, compresses it to JPEG and returns the bytes to the caller with RESULT_OK
 * before finishing.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.fenretix.sdk.wepay.other.liveness.silent.camera.SenseCameraPreview
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdkex.wepay.R

/**
 * 拍照页面: the camera preview with the ID card frame and the shutter, opened for a result by the
 * ID card upload. The shutter gives the preview's picture as JPEG bytes in [KEY_PICTURE]. Back
 * cancels it.
 */
class CameraActivity : SupportBarUI() {

    companion object {
        const val KEY_PICTURE = "KEY_PICTURE"

        fun goCameraPage(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CameraActivity::class.java), requestCode)
        }
    }

    private lateinit var previewView: FrameLayout

    private lateinit var takePictureButton: View

    private lateinit var camera: SenseCameraPreview

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wbx_sdk_activity_camera)
        setTitle(R.string.wbx_sdk_title_camera)
        previewView = requireView(R.id.wbx_sdk_camera_preview)
        takePictureButton = requireView(R.id.wbx_sdk_btn_take_picture)
        camera = SenseCameraPreview(this)
        // Index 0 puts the preview below the views that previewView already contains, so they stay
        // visible on top of it.
        previewView.addView(camera, 0, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        takePictureButton.setOnClickListener { takePicture() }
    }

    override fun onResume() {
        super.onResume()
        camera.start()
    }

    override fun onPause() {
        camera.stop()
        super.onPause()
    }

    private fun takePicture() {
        // coerceAtLeast(1) keeps createBitmap from throwing when the preview has not been laid out
        // yet and its width or height is still 0.
        val bitmap = Bitmap.createBitmap(camera.width.coerceAtLeast(1), camera.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        camera.draw(Canvas(bitmap))
        // The JPEG is written at quality 80 out of 100, and the resulting bytes travel in the
        // result intent under KEY_PICTURE.
        val jpeg = java.io.ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        setResult(RESULT_OK, Intent().putExtra(KEY_PICTURE, jpeg))
        finish()
    }
}

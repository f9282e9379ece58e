/*
 * Shows and hides one loading dialog per activity, storing the dialog and a main-looper Handler as
 * tags on the activity's decor view. Showing cancels any pending hide on that handler. Hiding
 * posts a DismissDialogTask 150 ms later, so a show within that window keeps the dialog up.
 * Registered as an ActivityListener when the object first initializes, it clears both tags and
 * dismisses the dialog when an activity is destroyed.
 */
package app.pay.flow.chain

import android.app.Activity
import android.app.AlertDialog
import android.os.Handler
import android.os.Looper
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdkex.wepay.R

object LoadingDialogHelper : ActivityListener {
    @JvmField
    val pageLoadingTag = R.id.wbx_sdk_tag_page_loading_dialog
    @JvmField
    val uiHandlerTag = R.id.wbx_sdk_tag_ui_handler

    init {
        FenretixContextHelper.registerActivityListener(this) //注册Activity生命周期
    }

    @JvmStatic
    fun showLoading() {
        // Both convenience calls act on FenretixContextHelper.topActivity; when that is null they
        // do nothing.
        showLoadingDialog(FenretixContextHelper.topActivity)
    }

    @JvmStatic
    fun hideLoading() {
        hideLoadingDialog(FenretixContextHelper.topActivity)
    }

    //延迟关闭页面加载对话框
    @JvmStatic
    fun hideLoadingDialog(activity: Activity?) {
        activity ?: return
        val uiHandler = activity.window?.decorView?.getTag(uiHandlerTag) as? Handler
            ?: Handler(Looper.getMainLooper()).also {
                activity.window?.decorView?.setTag(uiHandlerTag, it)
            }
        uiHandler.run {
            // Dropping earlier queued work means repeated hides give a single dismissal 150 ms
            // after the last call.
            removeCallbacksAndMessages(null)
            postDelayed(DismissDialogTask(activity), 150)
        }
    }

    //显示页面加载对话框
    @JvmStatic
    fun showLoadingDialog(activity: Activity?) {
        activity ?: return
        // No dialog is created or shown for an activity that is finishing.
        if (activity.isFinishing) return
        activity.window.decorView.let { decorView ->
            val uiHandler = decorView.getTag(uiHandlerTag) as? Handler ?: Handler(Looper.getMainLooper()).also {
                decorView.setTag(uiHandlerTag, it)
            }
            // Reuses the dialog already tagged on this decor view; otherwise it builds one from
            // the DialogConfig defaults and stores it.
            val dialog: AlertDialog = decorView.getTag(pageLoadingTag) as? AlertDialog
                ?: DialogConfig.defaults.createDialog(activity).also {
                    decorView.setTag(pageLoadingTag, it)
                }
            try {
                // Cancels a pending DismissDialogTask so a recent hide does not close the dialog
                // being shown. Errors from show are printed and not passed on.
                uiHandler.removeCallbacksAndMessages(null)
                if (!dialog.isShowing) {
                    dialog.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyActivity(activity: Activity) {
        val decorView = activity.window?.decorView
        (decorView?.getTag(uiHandlerTag) as? Handler)?.removeCallbacksAndMessages(null)
        decorView?.setTag(uiHandlerTag, null)
        (decorView?.getTag(pageLoadingTag) as? AlertDialog)?.dismiss()
        decorView?.setTag(pageLoadingTag, null)
    }

    override fun onTopActivity(activity: Activity) {
    }
}

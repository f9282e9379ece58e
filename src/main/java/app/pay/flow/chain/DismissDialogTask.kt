/*
 * Dismisses the loading dialog stored on the activity's decor view. It clears the tag first, so
 * the next show builds a new dialog. A null activity or a missing dialog does nothing.
 */
package app.pay.flow.chain

import android.app.Activity
import android.app.AlertDialog

class DismissDialogTask(private val activity: Activity?) : Runnable {
    override fun run() {
        activity?.window?.decorView?.let { decorView ->
            (decorView.getTag(LoadingDialogHelper.pageLoadingTag) as? AlertDialog)?.let {
                decorView.setTag(LoadingDialogHelper.pageLoadingTag, null)
                it.dismiss() //隐藏对话框
            }

        }
    }
}

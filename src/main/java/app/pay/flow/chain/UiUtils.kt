/*
 * Small UI helpers. screenWidth reads the display width in pixels from the context's resources.
 * showTwoChoiceDialog shows a two-button dialog and runs next only from the confirm listener.
 */
package app.pay.flow.chain

import android.content.Context
import com.fenretix.sdk.wepay.ui.base.SupportBarUI
import com.fenretix.sdk.wepay.ui.view.dialog.Alert2ChooseDialog

val Context.screenWidth
    get() = resources.displayMetrics.widthPixels

fun showTwoChoiceDialog(
    activity: SupportBarUI,
    message: String,
    leftButton: String,
    rightButton: String,
    next: () -> Any
) {
    val alertChooseDialog = Alert2ChooseDialog()
    alertChooseDialog.showMessage(activity, message, leftButton, rightButton)
    alertChooseDialog.setOnConfirmClickListener {
        next.invoke()
    }
}

/*
 * Declares setters for how the loading dialog looks and holds the process-wide defaults they write
 * into. Defaults.shared, also reached as DialogConfig.defaults, keeps the dialog class, the
 * toolbar back color style and one WidgetDecoration per WidgetCate. createDialog builds the
 * loading dialog from the configured class.
 */
package app.pay.flow.chain

import android.app.AlertDialog
import android.content.Context
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration
import com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl
import com.fenretix.sdk.wepay.ui.view.dialog.LoadingDialog
import kotlin.properties.Delegates

interface DialogConfig {
    fun setLoadingClass(loadingClass: Class<out AlertDialog>)
    fun setWidgetDecorations(widgetDecorations: List<WidgetDecoration>)
    fun setToolBarBackColorStyle(style: ToolBarBackColorStyle)
    class Defaults {
        companion object {
            val shared = Defaults()
        }

        // The vetoable delegate rejects a value equal to the current one, so setting the same
        // class again changes nothing.
        var loadingClass by Delegates.vetoable<Class<out AlertDialog>>(
            LoadingDialog::class.java
        ) { _, oldValue, newValue ->
            oldValue != newValue
        }

        var toolBarBackColorStyle by Delegates.vetoable(
            ToolBarBackColorStyle.AUTO
        ) { _, oldValue, newValue -> oldValue != newValue }

        // Starts with decorations for BUTTON and TITLE_BAR; later settings replace entries by
        // category.
        val widgetDecorations = mutableMapOf<WidgetCate, WidgetDecoration>(
            WidgetCate.BUTTON to WidgetDecorationImpl(WidgetCate.BUTTON),
            WidgetCate.TITLE_BAR to WidgetDecorationImpl(WidgetCate.TITLE_BAR)
        )

        fun createDialog(context: Context): AlertDialog {
            return (try {
                // Needs a constructor that takes only a Context. If there is none, or it throws,
                // the error is printed and a plain LoadingDialog is built instead.
                loadingClass.getDeclaredConstructor(Context::class.java).let { constructor ->
                    constructor.isAccessible = true
                    constructor.newInstance(context).also {
                        // Access is reset only after newInstance succeeds.
                        constructor.isAccessible = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }) ?: LoadingDialog(context)
        }
    }

    companion object {
        val defaults = Defaults.shared
    }
}

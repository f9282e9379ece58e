/*
 * Writes each setting into the shared DialogConfig defaults, so every instance changes the same
 * values.
 */
package app.pay.flow.chain

import android.app.AlertDialog
import com.fenretix.sdk.wepay.net.bean.ToolBarBackColorStyle
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration

class DialogConfigImpl: DialogConfig {
    override fun setLoadingClass(loadingClass: Class<out AlertDialog>) {
        DialogConfig.defaults.loadingClass = loadingClass
    }

    override fun setToolBarBackColorStyle(style: ToolBarBackColorStyle) {
        DialogConfig.defaults.toolBarBackColorStyle = style
    }

    override fun setWidgetDecorations(widgetDecorations: List<WidgetDecoration>) {
        // Decorations are keyed by their WidgetCate, and the later one wins when two share a
        // category. An empty list leaves the existing map unchanged.
        widgetDecorations.filterNotNull().associateBy { it.getWidgetCate() }.apply {
            if (isNotEmpty()) {
                DialogConfig.defaults.widgetDecorations.putAll(this)
            }
        }
    }

}

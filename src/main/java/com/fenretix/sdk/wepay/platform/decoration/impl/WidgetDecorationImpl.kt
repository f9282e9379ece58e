/*
 * Immutable WidgetDecoration whose omitted colours fall back to the companion's defaults for its
 * kind.
 */
package com.fenretix.sdk.wepay.platform.decoration.impl

import com.fenretix.sdk.wepay.platform.decoration.WidgetCate
import com.fenretix.sdk.wepay.platform.decoration.WidgetDecoration

/**
 * A decoration with fixed colours. Without colours it takes the SDK's own for the kind: a red
 * button with white text, a light grey title bar with dark grey text.
 */
class WidgetDecorationImpl @JvmOverloads constructor(
    private val cate: WidgetCate,
    private val backgroundColor: String = defaultBackgroundColor(cate),
    private val textColor: String = defaultTextColor(cate)
) : WidgetDecoration {

    override fun getWidgetCate(): WidgetCate = cate

    override fun getBackgroundColor(): String = backgroundColor

    override fun getTextColor(): String = textColor

    override fun toString(): String =
        "WidgetDecorationImpl(cate=$cate, backgroundColor=$backgroundColor, textColor=$textColor)"

    companion object {
        /**
         * The when has no else branch, so a new WidgetCate value will not compile until it is
         * given colours here.
         */
        private fun defaultBackgroundColor(cate: WidgetCate) = when (cate) {
            WidgetCate.BUTTON -> "#FF5252"
            WidgetCate.TITLE_BAR -> "#f3f4f6"
        }

        private fun defaultTextColor(cate: WidgetCate) = when (cate) {
            WidgetCate.BUTTON -> "#FFFFFF"
            WidgetCate.TITLE_BAR -> "#666666"
        }
    }
}

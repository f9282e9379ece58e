/*
 * Contract for a decoration: which widget kind it targets and the two colour strings applied to
 * that kind.
 */
package com.fenretix.sdk.wepay.platform.decoration

/**
 * Colours a host gives one kind of widget, as colour strings that android.graphics.Color.parseColor
 * reads ("#RRGGBB" or "#AARRGGBB").
 */
interface WidgetDecoration {
    fun getWidgetCate(): WidgetCate

    fun getBackgroundColor(): String

    fun getTextColor(): String
}

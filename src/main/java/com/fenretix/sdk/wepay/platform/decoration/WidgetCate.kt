/*
 * The widget kinds that a decoration can target.
 */
package com.fenretix.sdk.wepay.platform.decoration

/**
 * The kinds of widget a host can decorate; DialogConfig keeps one decoration per kind.
 */
enum class WidgetCate {
    BUTTON,
    TITLE_BAR
}

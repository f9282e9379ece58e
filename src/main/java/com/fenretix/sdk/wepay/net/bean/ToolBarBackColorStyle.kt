/*
 * Back-arrow colour: fixed black, fixed white, or picked from the bar's background.
 */
package com.fenretix.sdk.wepay.net.bean

/**
 * Colour of the back arrow in the pages' title bar.
 */
enum class ToolBarBackColorStyle {
    BLACK,
    WHITE,
    /** Chosen from the title bar's background: black on a light bar, white on a dark one. */
    AUTO
}

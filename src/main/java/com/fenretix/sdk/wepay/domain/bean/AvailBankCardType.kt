/*
 * Card type choices, each carrying a display label in Chinese.
 */
package com.fenretix.sdk.wepay.domain.bean

enum class AvailBankCardType(val label: String) {
    ALL("全部"),
    DEBIT_CARD("借记卡"),
    UNKNOWN("")
}

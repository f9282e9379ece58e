/*
 * Card kinds with display labels; UNKNOWN has an empty label, and temp is mutable state shared by
 * everything that uses a constant.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.extentions.empty

enum class CardType(val label: String, var temp: String = String.empty()) {

    DEBIT_CARD("借记卡"),
    CREDIT_CARD("信用卡"),
    BALANCE("余额"),
    UNKNOWN("")

}

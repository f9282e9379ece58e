package com.fenretix.sdk.wepay.domain.bean

/**
 * 支付模式: what the order may be paid with. The server sends the name as paymentModel.
 */
enum class TransferPayType(val label: String) {
    /** 仅余额 */
    BALANCE("余额"),
    /** 仅银行卡 */
    BANK_CARD("银行卡"),
    /** 不限 */
    UNLIMITED("不限")
}

package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.MerchantStatus

/**
 * 付款码被扫后的订单
 * @property token String 订单的业务Token (empty while the code is not scanned); it is evoked as
 * the token of the payment
 * @property amount String 订单金额
 * @property merchantName String 收款方
 */
data class PaycodeTokenBean(
    val status: MerchantStatus,
    val cause: String,
    val paycode: String,
    val token: String,
    val amount: String,
    val merchantName: String
)

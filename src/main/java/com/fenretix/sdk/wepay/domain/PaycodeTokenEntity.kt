/*
 * Server result of querying a shown payment code for its order, mapped by toBean to a bean without
 * nulls.
 */
package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.toMerchantStatus
import java.io.Serializable

/**
 * 付款码被扫后的订单: token is empty while no merchant has scanned the code.
 */
data class PaycodeTokenEntity(
    val status: String?,
    val cause: String?,
    val paycode: String?,
    val token: String?,
    val amount: String?,
    val merchantName: String?
) : Serializable {
    /**
     * Every missing string becomes empty, so an unscanned code yields an empty token rather than
     * null.
     */
    fun toBean() = PaycodeTokenBean(
        status = status.toMerchantStatus(),
        cause = cause.orEmpty(),
        paycode = paycode.orEmpty(),
        token = token.orEmpty(),
        amount = amount.orEmpty(),
        merchantName = merchantName.orEmpty()
    )
}

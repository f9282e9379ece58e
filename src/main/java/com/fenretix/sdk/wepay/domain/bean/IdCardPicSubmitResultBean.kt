/*
 * Immutable pair of an order MerchantStatus and a tips message.
 */
package com.fenretix.sdk.wepay.domain.bean

data class IdCardPicSubmitResultBean(
    val orderStatus: MerchantStatus,
    val tipsMessage: String
)

package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * 创建代扣交易返回
 */
data class WithholdingOrderEntity(

    /**
     * 手续费
     */
    val feeAmount: String?,

    /** 支付总额 */
    val amount: String?,

    /** 到账总额 */
    val arrivalAmount: String?,
) : Serializable

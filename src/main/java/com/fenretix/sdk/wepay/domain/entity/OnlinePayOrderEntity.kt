package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * 在线支付订单数据
 */
data class OnlinePayOrderEntity(
    val remark: String?
) : Serializable

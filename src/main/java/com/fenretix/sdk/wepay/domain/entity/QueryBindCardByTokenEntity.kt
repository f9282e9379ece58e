package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * 根据令牌查询绑卡结果
 */
data class QueryBindCardByTokenEntity(
    val needKaptcha: Boolean?,
    val token: String?,
    val bindCardId: String?
) : Serializable

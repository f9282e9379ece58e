package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Bind check result entity
 */
data class BindQueryResultInfoEntity(
    val bankCardNumber: String?,
    val bankName: String?,
    val bindCardId: String?,
    val bindStatus: String?,
    val cardType: String?,
    val deviceNo: String?,
    val isRoot: String?,
    val merchantId: String?,
    val name: String?,
    val status: String?,
    val token: String?,
    val walletId: String?
) :
    Serializable

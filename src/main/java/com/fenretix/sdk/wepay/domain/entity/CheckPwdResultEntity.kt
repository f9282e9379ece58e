/*
 * Serializable password check result with wallet and merchant IDs and order status.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Counts and retry time are nullable strings, so parse them before doing arithmetic.
 */
data class CheckPwdResultEntity(
    val cause: String?,//异常的显示说明
    val code: String?,//返回码
    val errorCount: String?,//输入密码错误次数
    val freezeCount: String?,//冻结次数
    val merchantId: String?,//商户ID
    val orderStatus: String?,
    val retryTime: String?,
    val status: String?,
    val walletId: String?//钱包ID
) : Serializable

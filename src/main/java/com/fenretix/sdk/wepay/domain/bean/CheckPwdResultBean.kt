/*
 * Immutable value holder pairing an ErrorCode and cause with two MerchantStatus fields; every
 * count, id and retry time is kept as a String.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode

data class CheckPwdResultBean(
    val cause: String,
    val code: ErrorCode,
    val errorCount: String,
    val freezeCount: String,
    val merchantId: String,
    val orderStatus: MerchantStatus,
    val retryTime: String,
    val walletId: String,
    val status: MerchantStatus
)

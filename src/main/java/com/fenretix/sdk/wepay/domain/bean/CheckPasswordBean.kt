/*
 * Immutable result with two MerchantStatus fields, an ErrorCode, cause text and an Int errorCount.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode

data class CheckPasswordBean(
    val status: MerchantStatus,
    val code: ErrorCode,
    val cause: String,
    val safeStatus: MerchantStatus,
    val errorCount: Int
)

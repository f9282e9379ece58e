/*
 * Immutable holder of the face-scan switch as a String, alongside device, merchant and wallet ids,
 * status and error details.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode

data class FaceSwitchResultInfoBean(
    val deviceNo: String,
    val faceScanSwitch: String,
    val merchantId: String,
    val status: MerchantStatus,
    val code: ErrorCode,
    val cause: String,
    val walletId: String
)

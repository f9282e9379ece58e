/*
 * Serializable face-scan switch result for a device, merchant and wallet, with status, code and
 * cause.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class FaceSwitchResultInfoEntity(
    val deviceNo: String?,//设备号
    val faceScanSwitch: String?,
    val merchantId: String?,//商户ID
    val status: String?,
    val code: String?,
    val cause: String?,
    val walletId: String?//钱包ID
) : Serializable

package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * OCR识别结果
 */
data class OcrResultEntity(
    val address: String?,
    val bankCardNumber: String?,
    val bankIdentificationNumber: String?,
    val bankName: String?,
    val birthday: String?,
    val cardName: String?,
    val cardType: String?,
    val idCardNumber: String?,
    val issue: String?,
    val nation: String?,
    val orderStatus: String?,
    val cause: String?,
    val period: String?,
    val sex: String?
) : Serializable

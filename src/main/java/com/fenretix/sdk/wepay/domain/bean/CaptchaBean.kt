/*
 * Pairs a captcha identifier with a merchant status and a cause string.
 */
package com.fenretix.sdk.wepay.domain.bean

data class CaptchaBean(
    val kaptchaId: String,
    val status: MerchantStatus,
    val cause: String
)

/*
 * Immutable value holder for the outcome of a kaptcha submission, combining identifiers, payment
 * and merchant statuses, and error details.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.net.bean.Status

data class SubmitKaptchaBean(
    val requestId: String,
    val serialNumber: String,
    val payStatus: Status,
    val errorMessage: String,
    val cause: String,
    val status: MerchantStatus
)

package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Captcha entity
 */
data class CaptchaEntity(
    val kaptchaId: String?,
    val status: String?,
    val cause: String?
) :
    Serializable

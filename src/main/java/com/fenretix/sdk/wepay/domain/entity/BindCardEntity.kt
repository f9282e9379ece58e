/*
 * Serializable card-binding result made of eleven nullable strings.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * needRedirect is a String rather than Boolean, so reading it as yes/no is left to its users.
 */
data class BindCardEntity (
    val cause: String?,
    val bindStatus: String?,
    val kaptchaId: String?,
    val bindCardId: String?,
    val status: String?,
    val code: String?,
    val cardType: String?,
    val bankName: String?,
    val token: String?,
    val needRedirect: String?,
    val bindCardRedirectUrl: String?
) : Serializable

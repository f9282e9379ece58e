/*
 * Serializable value of four nullable strings; data class equality compares all four fields.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class AuthUserEntity(
    val token: String?,
    val status: String?,
    val cause: String?,
    val authStatus: String?
) : Serializable

/*
 * Serializable value with nullable status, cause and authItems list; any may be absent.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class AuthSourceEntity(
    val status: String?,
    val cause: String?,
    val authItems: List<String>?
) : Serializable

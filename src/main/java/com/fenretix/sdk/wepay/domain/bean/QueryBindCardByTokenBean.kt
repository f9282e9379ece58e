/*
 * Immutable value holder for the result of a token-based bound-card query, including whether a
 * kaptcha is needed.
 */
package com.fenretix.sdk.wepay.domain.bean

data class QueryBindCardByTokenBean(
    val needKaptcha: Boolean,
    val token: String,
    val bindCardId: String
)

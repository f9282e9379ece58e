/*
 * Holds a token, the request status and cause, and a separate authentication status.
 */
package com.fenretix.sdk.wepay.domain.bean

data class AuthUserBean(
    val token: String,
    val status: MerchantStatus,
    val cause: String,
    val authStatus: MerchantStatus, // 认证状态
)

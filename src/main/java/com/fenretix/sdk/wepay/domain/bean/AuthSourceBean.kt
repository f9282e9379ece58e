/*
 * Holds a status, an error cause and the list of authentication items.
 */
package com.fenretix.sdk.wepay.domain.bean

data class AuthSourceBean(
    val status: MerchantStatus, // 返回的状态码
    val cause: String,          // 错误原因
    val authItems: List<String> // 认证项
)

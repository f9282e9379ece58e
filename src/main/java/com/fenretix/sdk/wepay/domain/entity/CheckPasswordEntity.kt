/*
 * Serializable password check result; every field is nullable, including the Int error count.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class CheckPasswordEntity(
    val status: String?,
    val code: String?,
    val cause: String?,
    val safeStatus: String?,
    val errorCount: Int?//输入密码错误次数
) : Serializable

/*
 * Serializable certificate generation result holding the device number, certificate token and pfx
 * string, all nullable.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class GenerateCertResultEntity(
    val deviceNo: String?,//设备号
    val cerToken: String?,//当前的证书token
    val pfx: String?,
    val status: String?,
    val code: String?,
    val cause: String?
) : Serializable

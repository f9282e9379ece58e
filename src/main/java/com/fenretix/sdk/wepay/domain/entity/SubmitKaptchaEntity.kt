package com.fenretix.sdk.wepay.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 提交验证码结果
 */
data class SubmitKaptchaEntity(
    val requestId: String?,
    val serialNumber: String?,
    @SerializedName(value = "transferStatus", alternate = ["orderStatus", "appPayStatus"])
    val payStatus: String?, // 支付状态
    val errorMessage: String?,
    val cause: String?,
    val status: String?
) : Serializable

/*
 * Holds the result of an SMS identity check: status, verification-code id, error cause and a check
 * result for each field.
 */
package com.fenretix.sdk.wepay.domain.bean

data class AuthSmsResultBean(
    val status: MerchantStatus, // 返回的状态码
    val kaptchaId: String,      // 验证码识别ID
    val cause: String,          // 错误原因
    val idCardNoDesc: String,   // 身份证号校验结果说明
    val nameDesc: String,       // 姓名校验结果说明
    val mobileDesc: String      // 手机号校验结果说明
)

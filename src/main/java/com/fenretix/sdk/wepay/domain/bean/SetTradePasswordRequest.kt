package com.fenretix.sdk.wepay.domain.bean

/**
 * 首次设置支付密码
 * @property password String 支付密码
 * @property confirmPassword String 再次输入的支付密码
 */
class SetTradePasswordRequest(
    val password: String,
    val confirmPassword: String
) : IsEncryption()

package com.fenretix.sdk.wepay.domain.bean

/**
 * 校验原支付密码后修改支付密码
 * @property originalPassword String 原支付密码
 * @property password String 新支付密码
 * @property confirmPassword String 再次输入的新支付密码
 */
class PayPassWordValidOriginal(
    val originalPassword: String,
    val password: String,
    val confirmPassword: String
) : IsEncryption()

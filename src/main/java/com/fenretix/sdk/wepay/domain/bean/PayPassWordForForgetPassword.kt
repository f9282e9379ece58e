package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.extentions.empty

/**
 * 忘记密码时重设支付密码
 * @property password String 新支付密码
 * @property confirmPassword String 再次输入的新支付密码
 * @property token String 身份核验(authUser)返回的令牌
 * @property kaptchaId String 短信验证码标识(sendCaptcha返回)
 * @property kaptcha String 短信验证码
 */
class PayPassWordForForgetPassword(
    val password: String,
    val confirmPassword: String,
    val token: String = String.empty(),
    val kaptchaId: String = String.empty(),
    val kaptcha: String = String.empty()
) : IsEncryption()

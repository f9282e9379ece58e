package com.fenretix.sdk.wepay.domain.bean

/**
 * 校验支付密码
 * @property password String 支付密码
 */
class CheckTradePasswordRequest(
    val password: String
) : IsEncryption()

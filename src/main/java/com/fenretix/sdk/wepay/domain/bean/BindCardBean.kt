package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode

/**
 *
 * @property cause String 失败原因
 * @property bindStatus MerchantStatus 绑卡状态
 * @property kaptchaId String 验证码标识
 * @property bindCardId String 绑卡标识
 * @property status MerchantStatus 绑卡状态
 * @property code ErrorCode 错误码
 * @property cardType CardType 卡类型
 * @property bankName String 银行名称
 * @property token String 用户令牌
 * @property needRedirect String
 * @property bindCardRedirectUrl String
 */
data class BindCardBean(
    // 成功/失败原因
    val cause: String,
    // 绑卡结果
    val bindStatus: MerchantStatus,
    val kaptchaId: String,
    // 绑卡标识
    val bindCardId: String,
    // 绑卡结果
    val status: MerchantStatus,
    // 错误码
    val code: ErrorCode,
    // 卡类型
    val cardType: CardType,
    // 发卡行名称
    val bankName: String,
    val token: String,
    val needRedirect: String,
    val bindCardRedirectUrl: String
)

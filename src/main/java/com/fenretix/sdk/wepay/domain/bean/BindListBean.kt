package com.fenretix.sdk.wepay.domain.bean

/**
 * 可用绑卡列表
 * @property balance String 账户余额
 * @property queryStatus MerchantStatus 查询状态
 * @property cause String 失败原因
 * @property status MerchantStatus 查询状态
 * @property availBankCardType AvailBankCardType 可用的银行卡类型
 * @property bindCards List<CardBean> 绑卡列表
 * @property supportCredit Boolean 是否支持信用卡
 */
data class BindListBean(
    // 账户余额
    val balance: String,
    // 查询状态
    val queryStatus: MerchantStatus,
    // 成功/失败原因
    val cause: String,
    // 查询状态
    val status: MerchantStatus,
    // 可用的银行卡类型
    val availBankCardType: AvailBankCardType,
    // 绑卡列表
    val bindCards: List<CardBean>,
    // 是否支持信用卡
    val supportCredit: Boolean
)

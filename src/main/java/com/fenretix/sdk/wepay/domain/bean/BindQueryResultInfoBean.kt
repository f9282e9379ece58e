package com.fenretix.sdk.wepay.domain.bean

/**
 *
 * @property bankCardNumber String 银行卡号
 * @property bankName String 发卡行名称
 * @property bindCardId String 绑卡标识
 * @property bindStatus String
 * @property cardType CardType 卡类型
 * @property deviceNo String 绑卡设备号
 * @property isRoot String
 * @property merchantId String 商户号
 * @property name String 姓名
 * @property status MerchantStatus 绑卡状态
 * @property token String 用户令牌
 * @property walletId String
 */
data class BindQueryResultInfoBean(
    val bankCardNumber: String,
    val bankName: String,
    val bindCardId: String,
    val bindStatus: String,
    val cardType: CardType,
    val deviceNo: String,
    val isRoot: String,
    val merchantId: String,
    val name: String,
    val status: MerchantStatus,
    val token: String,
    val walletId: String
)

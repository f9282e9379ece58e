package com.fenretix.sdk.wepay.domain.bean

/**
 * 用户信息结果
 */
data class UserInfoResultBean(
    val deviceNo: String,
    val idCardNoDesc: String,
    val idCardPicStatus: String,
    val idCardValidity: String,
    val idCardType: CardType,
    val isRoot: String,
    val merchantId: String,
    val nameDesc: String,
    val nationality: String,
    val status: MerchantStatus,
    val version: String,
    val walletId: String,
)

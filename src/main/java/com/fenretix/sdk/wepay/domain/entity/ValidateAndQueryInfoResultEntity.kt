/*
 * Gathers a payment request's status and failure cause, amount, wallet, authentication options,
 * bound cards and nested order and wallet entities into one immutable, serializable value.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Every property may be null, the lists too, so a null bindCards is not the same as an empty one;
 * the nested entities must themselves be Serializable, or Java serialization fails on a non-null
 * value.
 */
data class ValidateAndQueryInfoResultEntity(
    /**
     * 支付模式
     */
    val paymentModel: String?,
    /**
     * 可用的银行卡类别
     */
    val availBankCardType: String?,
    /**
     * 备注
     */
    val remark: String?,
    val status: String?,
    val tokenStatus: String?,
    /**
     * 失败原因
     */
    val cause: String?,
    /**
     * 订单类型
     */
    val businessType: String?,
    /**
     * 请求唯一标识
     */
    val requestId: String?,
    /**
     * 支付金额
     */
    val amount: String?,
    /**
     * 钱包号
     */
    val walletId: String?,
    /**
     * 身份验证方式
     */
    val payAuthType: String?,
    val hasPassword: Boolean?,
    /**
     * 绑定的银行卡列表
     */
    val bindCards: List<CardEntity>?,
    /**
     * 支付凭证数据项
     */
    val authItems: List<String>?,
    val onlinePayOrder: OnlinePayOrderEntity?,
    val appPayOrder: OnlinePayOrderEntity?,
    val withholdingOrder: WithholdingOrderEntity?,
    val wallet: WalletResultEntity?,
    val walletSafety: WalletSafetyEntity?
) : Serializable

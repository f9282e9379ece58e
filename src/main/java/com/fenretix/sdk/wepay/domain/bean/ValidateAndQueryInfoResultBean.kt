/*
 * Immutable data holder for the combined result of validating a token and querying payment info.
 * It carries the payment model, merchant status, order details, bound cards and wallet data, and
 * has no logic of its own.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.net.bean.PayAuthType

/**
 * wallet, authItems and hasPassword override AuthResultBean members and are also passed to its
 * constructor.
 */
data class ValidateAndQueryInfoResultBean(
    val paymentModel: TransferPayType,
    val availBankCardType:AvailBankCardType,
    val remark: String,
    val status: MerchantStatus,
    val tokenStatus: String,
    val cause: String,
    val businessType: FenretixBizCode,
    val requestId: String,
    val amount: String,
    val walletId: String,
    val payAuthType: PayAuthType,
    override val hasPassword: Boolean,//是否开通了钱包密码
    override val authItems: List<String>,
    val bindCards: List<CardBean>,
    val onlinePayOrder: OnlinePayOrderBean,
    val appPayOrder: OnlinePayOrderBean,
    val withholdingOrder: WithholdingOrderBean,
    override val wallet: WalletResultBean,
    val walletSafety: WalletSafetyBean
) : AuthResultBean(wallet, authItems, hasPassword)

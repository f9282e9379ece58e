package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.AuthResultBean
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus
import com.fenretix.sdk.wepay.domain.bean.WalletResultBean

/**
 * 我的付款码的认证项
 * @property opened Boolean 付款码是否已开通
 */
data class PaycodeAuthItemsResultBean(
    val status: MerchantStatus,
    val cause: String,
    val opened: Boolean,
    override val hasPassword: Boolean,
    override val authItems: List<String>,
    override val wallet: WalletResultBean
) : AuthResultBean(wallet, authItems, hasPassword)

/*
 * Server result that lists the auth items of the payment code, converted by toBean into a bean
 * whose fields are never null.
 */
package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.WalletResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.bean.toMerchantStatus
import com.fenretix.sdk.wepay.domain.entity.WalletResultEntity
import java.io.Serializable

/**
 * 我的付款码的认证项; paycodeStatus is "OPEN" or "CLOSE".
 */
data class PaycodeAuthItemsResultEntity(
    val status: String?,
    val cause: String?,
    val hasPassword: Boolean?,
    val authItems: List<String>?,
    val paycodeStatus: String?,
    val wallet: WalletResultEntity?
) : Serializable {
    /**
     * A missing hasPassword reads false, blank auth items are dropped, a missing wallet becomes
     * WalletResultBean.empty(), and opened uses the same OPEN test as OpenPaycodeResultEntity.
     */
    fun toBean() = PaycodeAuthItemsResultBean(
        status = status.toMerchantStatus(),
        cause = cause.orEmpty(),
        opened = PAYCODE_OPEN.equals(paycodeStatus?.trim(), ignoreCase = true),
        hasPassword = hasPassword ?: false,
        authItems = authItems.orEmpty().filter { it.isNotBlank() },
        wallet = wallet?.toBean() ?: WalletResultBean.empty()
    )
}

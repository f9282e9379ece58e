/*
 * Server result of opening or closing the payment code, turned into a bean with a Boolean state.
 */
package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.base.exception.ErrorCode
import com.fenretix.sdk.wepay.domain.bean.toMerchantStatus
import java.io.Serializable

/**
 * 开通或关闭付款码的结果; paycodeStatus is "OPEN" or "CLOSE".
 */
data class OpenPaycodeResultEntity(
    val status: String?,
    val code: String?,
    val cause: String?,
    val paycodeStatus: String?
) : Serializable {
    /**
     * Only OPEN counts as opened, ignoring case and surrounding spaces: " open " gives true, CLOSE
     * or null gives false.
     */
    fun toBean() = OpenPaycodeResultBean(
        status = status.toMerchantStatus(),
        code = ErrorCode.of(code),
        cause = cause.orEmpty(),
        opened = PAYCODE_OPEN.equals(paycodeStatus?.trim(), ignoreCase = true)
    )
}

internal const val PAYCODE_OPEN = "OPEN"

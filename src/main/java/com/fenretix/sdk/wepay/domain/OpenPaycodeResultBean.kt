package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.base.exception.ErrorCode
import com.fenretix.sdk.wepay.domain.bean.MerchantStatus

/**
 * 开通或关闭付款码的结果
 * @property opened Boolean 付款码此刻是否为开通状态
 */
data class OpenPaycodeResultBean(
    val status: MerchantStatus,
    val code: ErrorCode,
    val cause: String,
    val opened: Boolean
)

package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode
import com.fenretix.sdk.wepay.net.bean.Status

/**
 * 描述：支付结果数据
 */
data class PaymentResultBean(
    val status: MerchantStatus,
    val code: ErrorCode,
    val errorMessage: String,
    val cause: String,
    val resultStatus: Status,
    val resultStatusText: String,
    val errorCount: Int,
)

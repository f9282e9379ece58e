package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.MerchantStatus

/**
 * 一批付款码
 * @property batchId String 批次号
 * @property expireTime String 本批付款码的失效时间, "yyyy-MM-dd HH:mm:ss"
 * @property paycodes List<String> 付款码, in the order they are to be shown
 */
data class GeneratePaycodeResultBean(
    val status: MerchantStatus,
    val cause: String,
    val batchId: String,
    val expireTime: String,
    val paycodes: List<String>
)

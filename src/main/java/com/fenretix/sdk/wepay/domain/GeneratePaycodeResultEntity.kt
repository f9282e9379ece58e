/*
 * Serializable server result for a batch of payment codes, which toBean turns into a bean without
 * nulls.
 */
package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.toMerchantStatus
import java.io.Serializable

/**
 * 一批付款码; expireTime is "yyyy-MM-dd HH:mm:ss" (PaycodeStore.dateFormat).
 */
data class GeneratePaycodeResultEntity(
    val status: String?,
    val cause: String?,
    val batchId: String?,
    val expireTime: String?,
    val paycodes: List<String>?
) : Serializable {
    /**
     * Null strings become empty and blank codes are dropped, e.g. ["A1", "", "B2"] yields ["A1",
     * "B2"].
     */
    fun toBean() = GeneratePaycodeResultBean(
        status = status.toMerchantStatus(),
        cause = cause.orEmpty(),
        batchId = batchId.orEmpty(),
        expireTime = expireTime.orEmpty(),
        paycodes = paycodes.orEmpty().filter { it.isNotBlank() }
    )
}

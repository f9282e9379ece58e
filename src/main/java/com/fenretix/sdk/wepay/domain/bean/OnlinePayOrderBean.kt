/*
 * Wraps one remark string; empty() builds an instance through String.empty().
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.extentions.empty

data class OnlinePayOrderBean(
    val remark: String,
) {

    companion object {

        fun empty() = OnlinePayOrderBean(String.empty())

    }

}

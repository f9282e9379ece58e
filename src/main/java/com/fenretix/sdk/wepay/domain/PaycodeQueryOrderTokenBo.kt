package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.IsEncryption

/**
 * 查询付款码被扫后生成的订单Token
 * @property paycode String 展示中的付款码
 * @property batchId String 付款码所在批次
 */
class PaycodeQueryOrderTokenBo(
    val paycode: String,
    val batchId: String
) : IsEncryption()

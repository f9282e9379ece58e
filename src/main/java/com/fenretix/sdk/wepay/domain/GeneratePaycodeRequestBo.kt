package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.IsEncryption

/**
 * 生成一批付款码
 * @property count Int 本批付款码的个数
 */
class GeneratePaycodeRequestBo(
    val count: Int
) : IsEncryption()

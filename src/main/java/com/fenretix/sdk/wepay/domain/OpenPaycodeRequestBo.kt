package com.fenretix.sdk.wepay.domain

import com.fenretix.sdk.wepay.domain.bean.IsEncryption

/**
 * 开通付款码
 * @property password String 支付密码, confirming that the owner opens the paycode
 */
class OpenPaycodeRequestBo(
    val password: String
) : IsEncryption()

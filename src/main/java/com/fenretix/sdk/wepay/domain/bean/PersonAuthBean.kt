package com.fenretix.sdk.wepay.domain.bean

/**
 * 描述：人员实名认证查询出参
 */
data class PersonAuthBean(
    val personAuthStatus: PersonAuthStatus,
    val status: MerchantStatus,
    val enableFaceAuth: Boolean,
)

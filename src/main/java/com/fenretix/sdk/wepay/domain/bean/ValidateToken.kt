package com.fenretix.sdk.wepay.domain.bean

/**
 * 验证业务Token并查询业务信息
 * @property token String 业务Token (Evoke.token)
 */
class ValidateToken(val token: String, isEncryption: Boolean = true) : IsEncryption(isEncryption)

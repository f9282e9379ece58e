/*
 * Carries a wallet result as nullable strings: wallet id, status code, balance, failure cause and
 * payee details. Any field may be null, and Serializable lets instances go through Java
 * serialization.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class WalletResultEntity(
    /**
     * 原钱包id
     */
    val walletId: String?,
    /**
     * 项目响应状态码
     */
    val status: String?,
    /**
     * 余额
     */
    val balance: String?,
    /**
     * 失败原因
     */
    val cause: String?,
    /**
     * 收款人证件号码
     */
    val idCardNoDesc: String?,
    /**
     * 收款人实名制姓名
     */
    val nameDesc: String?,
    /**
     * 收款人手机号码
     */
    val mobileDesc: String?
) : Serializable

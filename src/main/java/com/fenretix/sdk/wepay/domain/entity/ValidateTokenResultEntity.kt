package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Every field is nullable, so callers must null-check each one; a null hasPassword is neither true
 * nor false. Java serialization also needs the actual authItems list to be serializable.
 */
data class ValidateTokenResultEntity(
    /**
     * 备注
     */
    val remark: String?,
    /**
     * 项目响应状态码
     */
    val status: String?,
    /**
     * token状态描述
     */
    val tokenStatus: String?,
    /**
     * 失败原因
     */
    val cause: String?,
    /**
     * 请求来源业务类型
     */
    val businessType: String?,
    /**
     * 业务源水号
     */
    val requestId:String?,

    /**
     * 业务金额
     */
    val amount:String?,

    /**
     * paySdk 原钱包id
     */
    val walletId:String?,
    /**
     * paySdk 业务详情 url
     */
    val businessUrl:String?,
    /**
     *paySdk 用户id
     */
    val openId:String?,
    /**
     * 是否存在支付密码
     */
    val hasPassword: Boolean?,
    /**
     * 业务代收待验证项
     */
    val authItems: List<String>?
) : Serializable

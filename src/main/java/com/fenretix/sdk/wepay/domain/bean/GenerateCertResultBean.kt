/*
 * Immutable result carrying certificate pfx data and its cerToken password as Strings, plus the
 * request status, ErrorCode and cause.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.exception.ErrorCode

data class GenerateCertResultBean(
    /**
     * 申请证书任务单号
     */
    val deviceNo: String,
    /**
     * 证书密码
     */
    val cerToken: String,
    /**
     * 证书数据文件
     */
    val pfx: String,
    /**
     * 请求状态
     */
    val status: MerchantStatus,
    val code: ErrorCode,
    val cause: String
)

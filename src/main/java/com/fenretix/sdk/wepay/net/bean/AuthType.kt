/*
 * Names of the flows a host can evoke, plus lenient parsers from strings to AuthType and
 * PayAuthType. The JvmName exposes these functions to Java as static methods of AuthTypeKt.
 */
@file:JvmName("AuthTypeKt")

package com.fenretix.sdk.wepay.net.bean

import java.util.Locale

/**
 * The flows a host can evoke; each has its own callback in OnEvokeResultListener.
 */
enum class AuthType(val label: String) {
    VERIFY_CERT("验证证书"),
    FIRSTSET_PASSWORD("首次设置支付密码"),
    ACCESS_SAFETY("安全中心"),
    ACCESS_SAFETY_OPEN_FACE("开通刷脸支付"),
    /**
     * The name contains a lowercase l; toAuthType ignores case, so "ACCESS_CARDLIST" also matches
     * it.
     */
    ACCESS_CARDlIST("银行卡列表"),
    ACCESS_OWN_PAYCODE("我的付款码"),
    RECHARGE("充值"),
    TRANSFER("转账"),
    WITHHOLDING("代扣"),
    REDPACKET("红包"),
    ONLINEPAY("在线支付"),
    VALUE_ADDED("增值服务"),
    VALIDATE_PASSWORD("验证支付密码"),
    APP_PAY("APP支付"),
    MANUAL_CHECK_CER("手动下载证书"),
    AUTO_CHECK_CER("自动检查证书"),
    AUTH_PERSON("实名认证")
}

/**
 * The AuthType whose name matches this string, ignoring case and surrounding blanks; null for a
 * null, blank or unknown name.
 */
fun String?.toAuthType(): AuthType? {
    val name = this?.trim()
    if (name.isNullOrEmpty()) return null
    return AuthType.values().firstOrNull { it.name.equals(name, ignoreCase = true) }
}

/**
 * The PayAuthType whose name matches this string, ignoring case and surrounding blanks; [default]
 * for a null, blank or unknown name. UNKNOWN is never returned for a name, only as a default.
 */
fun String?.toPayAuthType(default: PayAuthType): PayAuthType {
    // Locale.ROOT keeps the uppercasing the same on every device locale; under a Turkish locale,
    // "i" would otherwise become a dotted capital.
    val name = this?.trim()?.uppercase(Locale.ROOT)
    if (name.isNullOrEmpty()) return default
    // UNKNOWN is skipped, so a server that sends "UNKNOWN" gets the default, just as for an
    // unmatched name.
    return PayAuthType.values().firstOrNull { it != PayAuthType.UNKNOWN && it.name == name } ?: default
}

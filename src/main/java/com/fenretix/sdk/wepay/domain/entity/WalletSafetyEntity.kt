package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * 钱包安全设置
 */
data class WalletSafetyEntity(
    /**
     * 人脸开关
     */
    val faceScanSwitch: String?,
    /**
     * 是否有人脸
     */
    val hasFaceScan: String?
) : Serializable

/*
 * Holds one user's identity-card, device and wallet details as an immutable value that Java
 * serialization can write and restore.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Every property is a nullable String, isRoot included, so readers must handle null and compare
 * text rather than flags.
 */
data class UserInfoResultEntity(
    val deviceNo: String?,
    val idCardNoDesc: String?,
    val idCardPicStatus: String?,
    val idCardValidity: String?,
    val idCardType: String?,
    val isRoot: String?,
    val merchantId: String?,
    val nameDesc: String?,
    val nationality: String?,
    val status: String?,
    val version: String?,
    val walletId: String?
) : Serializable

package com.fenretix.sdk.wepay.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 个人认证信息
 */
data class PersonAuthEntity(
    val personRzStatus: String?,
    @SerializedName(value = "enableFaceAuth", alternate = ["needPersonRz"])
    val enableFaceAuth: String?,
    val status: String?
) : Serializable

/*
 * Serializable ID card picture submission result; both fields are nullable.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

data class IdCardPicSubmitResultEntity(
    val orderStatus: String?,
    val tipsMessage: String?
) : Serializable

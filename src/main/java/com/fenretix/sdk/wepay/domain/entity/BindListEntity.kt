/*
 * Serializable result of nullable strings and an optional bindCards list.
 */
package com.fenretix.sdk.wepay.domain.entity

import java.io.Serializable

/**
 * Java serialization succeeds only if each CardEntity in bindCards is Serializable too.
 */
data class BindListEntity(
    val balance: String?,
    val queryStatus: String?,
    val cause: String?,
    val status: String?,
    val availBankCardType: String?,
    val bindCards: List<CardEntity>?
) : Serializable

package com.fenretix.tracker.base.domain.entity

/**
 * Answer of wallet/mobileLog/config: [enable] switches behaviour tracking on or off.
 */
data class ConfigEntity(
    val status: String?,
    val code: String?,
    val cause: String?,
    val enable: Boolean?
)

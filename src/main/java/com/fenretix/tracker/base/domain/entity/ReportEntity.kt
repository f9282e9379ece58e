package com.fenretix.tracker.base.domain.entity

/**
 * Answer of wallet/mobileLog/report: [count] is how many of the posted records, from the first,
 * the server kept; with SUCCESS and no count, all of them.
 */
data class ReportEntity(
    val status: String?,
    val code: String?,
    val cause: String?,
    val count: Int?
)

/*
 * Stored as an int; of maps any unknown code, for example 5, to INVALID.
 */
package com.fenretix.sdk.wepay.core.database

/**
 * A batch of paycodes is NORMAL from its insert until it is marked INVALID.
 */
enum class BatchStatus(val status: Int) {
    NORMAL(0), INVALID(1);

    companion object {
        fun of(status: Int) = entries.firstOrNull { it.status == status } ?: INVALID
    }
}

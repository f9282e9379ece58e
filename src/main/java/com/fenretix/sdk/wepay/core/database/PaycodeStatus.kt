/*
 * Stored as ints 0 to 3; of maps any other code, such as -1, to INVALID instead of throwing.
 */
package com.fenretix.sdk.wepay.core.database

/**
 * Life of one stored paycode: UNUSED until shown, DISPLAY while on screen, USAGE once a merchant
 * has taken it, INVALID when expired or withdrawn.
 */
enum class PaycodeStatus(val status: Int) {
    UNUSED(0), DISPLAY(1), USAGE(2), INVALID(3);

    companion object {
        fun of(status: Int) = entries.firstOrNull { it.status == status } ?: INVALID
    }
}

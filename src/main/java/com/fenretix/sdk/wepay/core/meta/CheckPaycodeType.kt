/*
 * Carried in Evoke by name; UNKNOWN is its only value and the default.
 */
package com.fenretix.sdk.wepay.core.meta

enum class CheckPaycodeType {
    UNKNOWN
}

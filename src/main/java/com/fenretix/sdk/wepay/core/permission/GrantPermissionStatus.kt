/*
 * Three outcomes that match the grant, denied and never callbacks.
 */
package com.fenretix.sdk.wepay.core.permission

/**
 * Outcome of a permission request: all held, denied this time, or denied with "never ask again".
 */
enum class GrantPermissionStatus {
    GRANT, DENIED, NEVER
}

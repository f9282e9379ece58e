/*
 * Bind-card state kept in PaymentInfo and parcelled by its name; UNKNOWN is its only value.
 */
package com.fenretix.sdk.wepay.core.biz

enum class BindCardStatus {
    UNKNOWN
}

/*
 * Evoke starts at INSTALL and parcels this value by name.
 */
package com.fenretix.sdk.wepay.core.meta

/** What the certificate step must do for the wallet: install one, update it, or nothing. */
enum class CertStatus {
    INSTALL, UPDATE, SAFE
}

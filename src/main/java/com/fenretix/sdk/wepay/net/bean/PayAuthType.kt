package com.fenretix.sdk.wepay.net.bean

/**
 * How a payment is confirmed. The server sends one of these names as payAuthType; the host can set
 * the default for password validation (WalletPay.setDefaultValidatePasswordType).
 */
enum class PayAuthType {
    /** Not known (nothing sent, or a name this SDK does not know). */
    UNKNOWN,
    /** The pay password, with face as an alternative when the wallet has it open. */
    PAY_PASSWORD,
    /** The pay password only. */
    FORCE_PAY_PASSWORD,
    /** Face scan only. */
    FORCE_SCAN_FACE,
    /** The person chooses between the pay password and face scan. */
    OPTIONAL
}

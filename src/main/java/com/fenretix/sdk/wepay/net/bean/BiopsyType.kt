package com.fenretix.sdk.wepay.net.bean

/**
 * Liveness detection scheme. Only the silent scheme is built in; the setting is kept for hosts
 * that still pass it (WalletPay.setBiopsy is deprecated).
 */
enum class BiopsyType {
    /** Silent liveness: the person only looks at the camera. */
    SILENT,
    /** Action liveness: the person follows prompts (blink, nod, ...). */
    ACTION
}

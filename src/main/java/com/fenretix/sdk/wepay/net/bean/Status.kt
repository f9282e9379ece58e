/*
 * Two-valued outcome flag: the operation either succeeded or failed.
 */
package com.fenretix.sdk.wepay.net.bean

enum class Status {
    SUCCESS, FAIL
}

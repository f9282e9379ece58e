/*
 * Every step ends with one of these, passed together with a Failure to its callback.
 */
package com.fenretix.sdk.wepay.core.biz.kernel

/** How a step of the flow ended. */
enum class HandlerType {
    SUCCESSFUL, FAILED
}

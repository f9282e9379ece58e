/*
 * Handles failures in two ways: handleFailure accepts a nullable failure, and renderFailure a
 * non-null one. BaseFailureHandler is the default: it logs and renders nothing.
 */
package com.fenretix.sdk.wepay.base.exception

import com.fenretix.sdk.wepay.utlis.PLogUtil

interface FailureHandler {
    fun handleFailure(failure: Failure?)

    fun renderFailure(failure: Failure)

    /** Logs the failure; pages show it. */
    open class BaseFailureHandler : FailureHandler {
        override fun handleFailure(failure: Failure?) {
            // A null failure is ignored, and nothing is logged for it.
            failure?.let { PLogUtil.w("failure: $it") }
        }

        override fun renderFailure(failure: Failure) {}
    }
}

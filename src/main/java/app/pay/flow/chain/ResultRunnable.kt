/*
 * Wraps one result delivery as a Runnable so it can be posted to a handler. run passes the
 * listener, source, status and cause unchanged to StatsReporter.dispatchResultToListener.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status

/**
 * Delivers a result to a listener on the main thread.
 */
class ResultRunnable(
    private val listener: OnEvokeResultListener,
    private val source: AuthType,
    private val status: Status,
    private val cause: String
) : Runnable {
    override fun run() = StatsReporter.dispatchResultToListener(listener, source, status, cause)
}

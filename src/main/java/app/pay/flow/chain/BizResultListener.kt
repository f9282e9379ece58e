/*
 * A page reports the end of its step through this to the service that opened it.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType

/**
 * What a page tells the service that opened it when its step ends.
 */
interface BizResultListener {
    /**
     * failure is non-null, so every result carries a Failure value whatever its type.
     */
    fun onBizResult(type: HandlerType, failure: Failure)
}

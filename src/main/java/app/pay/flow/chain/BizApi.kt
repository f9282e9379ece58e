/*
 * The entry points for flows: one starts a flow from the host's ids and code, the other runs a
 * BizStream that already exists.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.BizStream

/**
 * Starts flows: a request from the host, or a stream published again.
 */
interface BizApi {
    fun startBizRequest(merchantId: String, walletId: String, token: String, bizCode: FenretixBizCode, requestId: String)

    /**
     * Takes a stream as it is, with no ids.
     */
    fun publish(bizStream: BizStream)
}

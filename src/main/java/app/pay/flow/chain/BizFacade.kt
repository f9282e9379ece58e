/*
 * Implements BizApi by passing publish and startBizRequest straight to a BizStreamHub it owns, so
 * each BizFacade has its own hub with its own BizDispatcher observer.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.BizStream

class BizFacade: BizApi {
    private val bizStreamHub = BizStreamHub()

    override fun publish(bizStream: BizStream) = bizStreamHub.publish(bizStream)

    override fun startBizRequest(
            merchantId: String,
            walletId: String,
            token: String,
            bizCode: FenretixBizCode,
            requestId: String
    ) = bizStreamHub.startBizRequest(merchantId, walletId, token, bizCode, requestId)
}

/*
 * Dispatches business streams to observers through java.util.Observable; each hub registers one
 * BizDispatcher when it is created. startBizRequest wraps the request identifiers in an Evoke and
 * a BizNode whose last two fields are null, and always begins with a SetupPasswordStream.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.stream.BizStream
import com.fenretix.sdk.wepay.core.stream.SetupPasswordStream
import java.util.Observable

/**
 * 业务流综合调度
 * @see BizStream
 */
class BizStreamHub : Observable(), BizApi {
    init {
        addObserver(BizDispatcher())
    }

    override fun startBizRequest(
            merchantId: String,
            walletId: String,
            token: String,
            bizCode: FenretixBizCode,
            requestId: String
    ) {
        val evoke = Evoke(merchantId, walletId, token, requestId)
        val node = BizNode(bizCode, evoke, null, null)
        publish(SetupPasswordStream(bizCode, node))
    }

    override fun publish(bizStream: BizStream) {
        // notifyObservers does nothing unless the changed flag is set, so it must be set on every
        // publish.
        setChanged()
        notifyObservers(bizStream)
    }
}

/*
 * Sends a red envelope request: invoke gets a call from WePayService with the stored parameter,
 * adds it to apiCallManager.activeCalls, runs it via APIHandler.request and maps the result to a
 * PaymentResultBean with PaymentResultMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class RedEnvelopeRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, PaymentResultBean> {
    override fun invoke(it: WePayService): Either<Failure, PaymentResultBean> {
        val call=it.redEnvelope(param)
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(PaymentResultMapper)
    }
}

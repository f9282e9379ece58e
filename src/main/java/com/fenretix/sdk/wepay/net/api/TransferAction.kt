/*
 * Performs a transfer through a WePayService that the caller supplies. It records the call in the
 * ApiCallManager's activeCalls and converts the response into a PaymentResultBean via
 * TransferConverter.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class TransferAction(
    private val manager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, PaymentResultBean>> {
    override fun invoke(service: WePayService): Either<Failure, PaymentResultBean> {
        // The param is typed Any and is forwarded to transfer unchanged.
        val call = service.transfer(param)
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(TransferConverter)
    }
}

/*
 * Sends an unbind request through a WePayService that the caller supplies. It records the call in
 * the ApiCallManager and converts the response into a BindCardBean through UnbindConverter.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.BindCardBean
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class UnbindAction(
    private val manager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, BindCardBean>> {
    override fun invoke(service: WePayService): Either<Failure, BindCardBean> {
        val call = service.unbind(param)
        // The call is added before APIHandler.request runs it, so activeCalls holds it during the
        // request.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(UnbindConverter)
    }
}

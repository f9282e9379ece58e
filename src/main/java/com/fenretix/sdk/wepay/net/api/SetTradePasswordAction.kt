/*
 * Sets the trade password from a typed SetTradePasswordRequest. It creates the call on the
 * supplied WePayService, records it in the ApiCallManager, runs it through APIHandler, and maps
 * the result into a CheckPasswordBean with SetTradePasswordConverter.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.SetTradePasswordRequest
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class SetTradePasswordAction(
    private val manager: ApiCallManager,
    private val param: SetTradePasswordRequest
) : Function1<WePayService, Either<Failure, CheckPasswordBean>> {
    override fun invoke(service: WePayService): Either<Failure, CheckPasswordBean> {
        val call = service.setTradePassword(param)
        // Registration happens before the request starts, so the manager sees the call while it is
        // under way.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(SetTradePasswordConverter)
    }
}

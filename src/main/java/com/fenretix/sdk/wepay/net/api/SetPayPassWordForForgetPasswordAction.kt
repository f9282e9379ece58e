/*
 * Submits a new pay password for the forgotten-password flow, building the call from a typed
 * PayPassWordForForgetPassword. It records the call in the ApiCallManager, runs it through
 * APIHandler and converts the result into a CheckPasswordBean.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.PayPassWordForForgetPassword
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class SetPayPassWordForForgetPasswordAction(
    private val manager: ApiCallManager,
    private val param: PayPassWordForForgetPassword
) : Function1<WePayService, Either<Failure, CheckPasswordBean>> {
    /**
     * The service is passed in on each invocation, so the action keeps only the manager and the
     * request data.
     */
    override fun invoke(service: WePayService): Either<Failure, CheckPasswordBean> {
        val call = service.setPayPassWordForForgetPassword(param)
        // The call is registered before APIHandler.request receives it.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(SetPayPassWordForForgetPasswordConverter)
    }
}

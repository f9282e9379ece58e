/*
 * Submits the transfer kaptcha through a WePayService that the caller supplies. It adds the call
 * to the manager's activeCalls, runs it with APIHandler, and maps the response into a
 * SubmitKaptchaBean with TransferSubmitKaptchaConverter.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class TransferSubmitKaptchaAction(
    private val manager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, SubmitKaptchaBean>> {
    override fun invoke(service: WePayService): Either<Failure, SubmitKaptchaBean> {
        val call = service.transferSubmitKaptcha(param)
        // The call is tracked before the request begins, so it is listed while it runs.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(TransferSubmitKaptchaConverter)
    }
}

/*
 * Sends the bind-card phone SMS request through a WePayService that the caller supplies. It
 * records the call in the shared ApiCallManager and maps the response to a CaptchaBean with
 * SendBindCardPhoneSmsMapper.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean
import com.fenretix.sdk.wepay.net.client.APIHandler

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

class SendBindCardPhoneSmsAction(
    private val manager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, CaptchaBean>> {
    override fun invoke(service: WePayService): Either<Failure, CaptchaBean> {
        val call = service.sendBindCardPhoneSms(param)
        // The call is added before the request runs, so activeCalls lists it while the request is
        // in progress.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(SendBindCardPhoneSmsMapper)
    }
}

/*
 * Submits a redpacket kaptcha: invoke obtains a call from WePayService for the stored parameter,
 * records it in apiCallManager.activeCalls, executes it with APIHandler.request and maps the
 * result via RedpacketSubmitKaptchaMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class RedpacketSubmitKaptchaRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, SubmitKaptchaBean> {
    override fun invoke(it: WePayService): Either<Failure, SubmitKaptchaBean> {
        val call=it.redpacketSubmitKaptcha(param)
        // Registered before the request runs; each invoke adds its own call.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(RedpacketSubmitKaptchaMapper)
    }
}

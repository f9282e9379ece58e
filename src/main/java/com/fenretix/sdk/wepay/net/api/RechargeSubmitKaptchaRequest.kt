/*
 * Submits a recharge kaptcha: invoke gets a call from WePayService for the stored parameter,
 * records it in apiCallManager.activeCalls, executes it through APIHandler.request and maps the
 * result with RechargeSubmitKaptchaMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class RechargeSubmitKaptchaRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, SubmitKaptchaBean> {
    override fun invoke(it: WePayService): Either<Failure, SubmitKaptchaBean> {
        val call=it.rechargeSubmitKaptcha(param)
        // Added before execution; a second invoke adds a second call.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(RechargeSubmitKaptchaMapper)
    }
}

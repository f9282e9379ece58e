/*
 * Requests paycode generation: a typed GeneratePaycodeRequestBo goes to
 * WePayService.paycodeGenerate, the Call is registered in requester.activeCalls before
 * apiHandler.request executes it, and the resulting Either is chained into
 * PaycodeGenerateConverter.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.GeneratePaycodeRequestBo
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultBean
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultEntity
import retrofit2.Call

internal class PaycodeGenerateRequest(
    private val requester: ApiCallManager,
    private val param: GeneratePaycodeRequestBo
) : (WePayService) -> Either<Failure, GeneratePaycodeResultBean> {

    override fun invoke(service: WePayService): Either<Failure, GeneratePaycodeResultBean> {
        // Invoking the same instance twice sends the same param object in two separate Calls.
        val call: Call<GeneratePaycodeResultEntity> = service.paycodeGenerate(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        // Each invocation registers another call; this class never removes one from
        // requester.activeCalls.
        return requester.apiHandler.request(call).flatMap(PaycodeGenerateConverter)
    }
}

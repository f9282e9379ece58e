package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.OpenPaycodeRequestBo
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultBean
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultEntity
import retrofit2.Call

/**
 * param is typed as OpenPaycodeRequestBo; the result type is shared with PaycodeCloseRequest.
 */
internal class PaycodeOpenRequest(
    private val requester: ApiCallManager,
    private val param: OpenPaycodeRequestBo
) : (WePayService) -> Either<Failure, OpenPaycodeResultBean> {

    override fun invoke(service: WePayService): Either<Failure, OpenPaycodeResultBean> {
        // Created first so it can be added to requester.activeCalls before apiHandler.request runs.
        val call: Call<OpenPaycodeResultEntity> = service.paycodeOpen(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        return requester.apiHandler.request(call).flatMap(PaycodeOpenConverter)
    }
}

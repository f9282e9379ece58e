/*
 * Fetches the paycode auth source: the request body is a new IsEncryption, the Call is recorded in
 * requester.activeCalls before apiHandler.request executes it, and the result is chained into
 * PaycodeAuthSourceConverter.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultBean
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultEntity
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import retrofit2.Call

/**
 * Takes only the ApiCallManager; unlike the param-based requests, the caller supplies no body.
 */
internal class PaycodeAuthSourceRequest(
    private val requester: ApiCallManager
) : (WePayService) -> Either<Failure, PaycodeAuthItemsResultBean> {

    override fun invoke(service: WePayService): Either<Failure, PaycodeAuthItemsResultBean> {
        // A new IsEncryption is built per invoke, so repeated invocations never share a body
        // object.
        val call: Call<PaycodeAuthItemsResultEntity> = service.paycodeAuthSource(IsEncryption())
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        return requester.apiHandler.request(call).flatMap(PaycodeAuthSourceConverter)
    }
}

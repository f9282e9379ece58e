/*
 * Closes the paycode: a new IsEncryption is sent as the body, the Call is tracked in
 * requester.activeCalls before it runs, and apiHandler.request's result is flatMapped through
 * PaycodeCloseConverter into an OpenPaycodeResultBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultBean
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultEntity
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import retrofit2.Call

internal class PaycodeCloseRequest(
    private val requester: ApiCallManager
) : (WePayService) -> Either<Failure, OpenPaycodeResultBean> {

    override fun invoke(service: WePayService): Either<Failure, OpenPaycodeResultBean> {
        // The close endpoint reuses the OpenPaycodeResultEntity type, so its result has the same
        // shape as the open result.
        val call: Call<OpenPaycodeResultEntity> = service.paycodeClose(IsEncryption())
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        return requester.apiHandler.request(call).flatMap(PaycodeCloseConverter)
    }
}

/*
 * Sends the bindQueryResult request as a callable object that takes the service and returns either
 * a Failure or a BindQueryResultInfoBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean

internal class BindQueryResultAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, BindQueryResultInfoBean> {

    override operator fun invoke(it: WePayService): Either<Failure, BindQueryResultInfoBean> {
        val call = it.bindQueryResult(param)
        // The call is added to activeCalls before request runs, so it is already listed while the
        // request is in flight.
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(BindQueryResultMapper)
    }

}

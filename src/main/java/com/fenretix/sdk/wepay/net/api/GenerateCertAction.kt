/*
 * Sends the generateCert request. The service builds the call from param, the call joins
 * activeCalls, and the apiHandler result is flat-mapped through GenerateCertMapper into a
 * GenerateCertResultBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean

internal class GenerateCertAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, GenerateCertResultBean> {

    override operator fun invoke(it: WePayService): Either<Failure, GenerateCertResultBean> {
        // Built first so that the same call object is both registered and executed.
        val call = it.generateCert(param)
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(GenerateCertMapper)
    }

}

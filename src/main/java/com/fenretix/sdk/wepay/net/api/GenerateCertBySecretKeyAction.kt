/*
 * Sends the generateCertBySecretKey request and flat-maps the apiHandler result through
 * GenerateCertBySecretKeyMapper, giving the same GenerateCertResultBean type as
 * GenerateCertAction.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean

internal class GenerateCertBySecretKeyAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, GenerateCertResultBean> {

    override operator fun invoke(it: WePayService): Either<Failure, GenerateCertResultBean> {
        val call = it.generateCertBySecretKey(param)
        // The call is added to activeCalls before request is invoked, in the same order as the
        // other actions in this package.
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(GenerateCertBySecretKeyMapper)
    }

}

/*
 * Runs the ID card picture submit: WePayService builds a Retrofit Call from param, the Call is
 * registered in requester.activeCalls, apiHandler.request executes it, and its Either result is
 * chained into IdCardPicSubmitConverter through flatMap.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity
import retrofit2.Call

internal class IdCardPicSubmitRequest(
    private val requester: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, IdCardPicSubmitResultBean> {

    override fun invoke(service: WePayService): Either<Failure, IdCardPicSubmitResultBean> {
        // A new Call is built on every invoke because a Retrofit Call can be executed only once.
        val call: Call<IdCardPicSubmitResultEntity> = service.idCardPicSubmit(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        return requester.apiHandler.request(call).flatMap(IdCardPicSubmitConverter)
    }
}

/*
 * Performs the online pay confirmation: param is passed as is to WePayService.onlinePayConfirm,
 * the Call is tracked in requester.activeCalls before execution, and apiHandler.request's Either
 * is flatMapped through OnlinePayConfirmConverter.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity
import retrofit2.Call

internal class OnlinePayConfirmRequest(
    private val requester: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, PaymentResultBean> {

    override fun invoke(service: WePayService): Either<Failure, PaymentResultBean> {
        // Built fresh on each invoke since a Retrofit Call cannot be executed twice.
        val call: Call<PaymentResultEntity> = service.onlinePayConfirm(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        return requester.apiHandler.request(call).flatMap(OnlinePayConfirmConverter)
    }
}

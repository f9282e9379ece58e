package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity
import retrofit2.Call

/**
 * Same result type as OnlinePayConfirmRequest, but calls onAppPayConfirm; param goes through
 * unchecked.
 */
internal class OnAppPayConfirmRequest(
    private val requester: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, PaymentResultBean> {

    override fun invoke(service: WePayService): Either<Failure, PaymentResultBean> {
        val call: Call<PaymentResultEntity> = service.onAppPayConfirm(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        // The call stays in requester.activeCalls; this class never removes it.
        return requester.apiHandler.request(call).flatMap(OnAppPayConfirmConverter)
    }
}

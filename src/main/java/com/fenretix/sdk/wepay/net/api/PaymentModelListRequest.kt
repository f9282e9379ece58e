/*
 * Queries the payment model list: invoke obtains a call from WePayService with the stored
 * parameter, adds it to apiCallManager.activeCalls, runs it with APIHandler.request and maps the
 * outcome to a BindListBean through BindListMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.BindListBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class PaymentModelListRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, BindListBean> {
    override fun invoke(it: WePayService): Either<Failure, BindListBean> {
        val call=it.queryPaymentModelList(param)
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(BindListMapper)
    }
}

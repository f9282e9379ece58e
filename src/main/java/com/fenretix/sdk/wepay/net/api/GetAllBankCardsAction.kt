/*
 * Sends the getAllBankCards request. The call built from param is recorded in activeCalls, then
 * apiHandler runs it and the result is flat-mapped through GetAllBankCardsMapper into a
 * BindListBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.BindListBean

internal class GetAllBankCardsAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, BindListBean> {

    override operator fun invoke(it: WePayService): Either<Failure, BindListBean> {
        val call = it.getAllBankCards(param)
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(GetAllBankCardsMapper)
    }

}

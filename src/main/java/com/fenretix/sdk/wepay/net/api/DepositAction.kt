/*
 * Sends the deposit request. The service builds the call from param, the call is recorded in
 * activeCalls, and the apiHandler result is flat-mapped through DepositMapper into a
 * PaymentResultBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean

internal class DepositAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, PaymentResultBean> {

    override operator fun invoke(it: WePayService): Either<Failure, PaymentResultBean> {
        val call = it.deposit(param)
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(DepositMapper)
    }

}

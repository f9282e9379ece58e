/*
 * Sends the checkTradePassword request. The service builds the call from the typed request, the
 * call is listed in activeCalls, and the apiHandler result is flat-mapped through
 * CheckTradePasswordMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.CheckTradePasswordRequest

internal class CheckTradePasswordAction(
    private val apiCallManager: ApiCallManager,
    private val param: CheckTradePasswordRequest
) : (WePayService) -> Either<Failure, CheckPasswordBean> {

    override operator fun invoke(it: WePayService): Either<Failure, CheckPasswordBean> {
        val call = it.checkTradePassword(param)
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(CheckTradePasswordMapper)
    }

}

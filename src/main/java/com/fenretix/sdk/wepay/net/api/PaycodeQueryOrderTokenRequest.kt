/*
 * Runs a paycode order-token query: invoke gets a call from the given WePayService for the stored
 * parameter, records it in apiCallManager.activeCalls, executes it through APIHandler.request and
 * passes the result to PaycodeQueryOrderTokenConverter via flatMap.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.PaycodeQueryOrderTokenBo
import com.fenretix.sdk.wepay.domain.PaycodeTokenBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class PaycodeQueryOrderTokenRequest(
    private val apiCallManager: ApiCallManager,
    private val param : PaycodeQueryOrderTokenBo
) : (WePayService) -> Either<Failure, PaycodeTokenBean> {
    override fun invoke(it: WePayService): Either<Failure, PaycodeTokenBean> {
        val call=it.paycodeQueryOrderToken(param)
        // Registered before the request runs; every invoke adds one more call.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(PaycodeQueryOrderTokenConverter)
    }
}

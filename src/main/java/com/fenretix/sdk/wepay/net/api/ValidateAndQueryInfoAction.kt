/*
 * Runs as a function of WePayService. It builds the validateAndQueryInfo call from the
 * ValidateToken, adds the call to the manager's active calls, executes it through
 * APIHandler.request, and flatMaps the response through ValidateAndQueryInfoConverter. A Failure
 * from the request passes through without conversion.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.ValidateToken
import com.fenretix.sdk.wepay.net.client.APIHandler
import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService

/**
 * Validates the business token and returns what the flow needs to know about the order and the
 * wallet, or the Failure from the request.
 */
class ValidateAndQueryInfoAction(
    private val manager: ApiCallManager,
    private val param: ValidateToken
) : Function1<WePayService, Either<Failure, ValidateAndQueryInfoResultBean>> {

    override fun invoke(service: WePayService): Either<Failure, ValidateAndQueryInfoResultBean> {
        // The token and its isEncryption flag go into the request body as given.
        val call = service.validateAndQueryInfo(param)
        // The call is registered before the request runs, so it is tracked while in flight.
        manager.activeCalls.add(call)
        return APIHandler
            .request(call)
            .flatMap(ValidateAndQueryInfoConverter)
    }
}

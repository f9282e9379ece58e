/*
 * Queries a bound card by token: invoke gets a call from WePayService for the stored parameter,
 * records it in apiCallManager.activeCalls, runs it with APIHandler.request and maps the outcome
 * through QueryBindCardByTokenMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class QueryBindCardByTokenRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, QueryBindCardByTokenBean> {
    override fun invoke(it: WePayService): Either<Failure, QueryBindCardByTokenBean> {
        val call=it.queryBindCardByToken(param)
        // Every invoke adds a new call here, even for the same parameter.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(QueryBindCardByTokenMapper)
    }
}

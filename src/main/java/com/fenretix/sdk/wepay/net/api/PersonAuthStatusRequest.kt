/*
 * Queries person auth status: invoke asks WePayService for a call built from the stored
 * IsEncryption value, records it in apiCallManager.activeCalls, executes it through
 * APIHandler.request and maps the result with PersonAuthMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class PersonAuthStatusRequest(
    private val apiCallManager: ApiCallManager,
    private val param : IsEncryption
) : (WePayService) -> Either<Failure, PersonAuthBean> {
    override fun invoke(it: WePayService): Either<Failure, PersonAuthBean> {
        val call=it.queryPersonAuthStatus(param)
        // Added before the request executes; each invoke registers a fresh call.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(PersonAuthMapper)
    }
}

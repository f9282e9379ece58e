/*
 * Fetches real-name info: invoke obtains a call from WePayService with the stored parameter, adds
 * it to apiCallManager.activeCalls, runs it through APIHandler.request and converts the result
 * with UserInfoResultMapper into a UserInfoResultBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean
import com.fenretix.sdk.wepay.net.client.APIHandler

internal class RealNameInfoRequest(
    private val apiCallManager: ApiCallManager,
    private val param : Any
) : (WePayService) -> Either<Failure, UserInfoResultBean> {
    override fun invoke(it: WePayService): Either<Failure, UserInfoResultBean> {
        val call=it.realNameInfo(param)
        // Recorded before APIHandler.request executes it.
        apiCallManager.activeCalls.add(call)

        return APIHandler
                .request(call)
                .flatMap(UserInfoResultMapper)
    }
}

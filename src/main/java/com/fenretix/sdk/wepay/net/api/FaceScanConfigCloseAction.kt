/*
 * Sends the faceScanConfigClose request and flat-maps the apiHandler result through
 * FaceScanConfigCloseMapper into a FaceSwitchResultInfoBean, the same result type that the open
 * action produces.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean

internal class FaceScanConfigCloseAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, FaceSwitchResultInfoBean> {

    override operator fun invoke(it: WePayService): Either<Failure, FaceSwitchResultInfoBean> {
        val call = it.faceScanConfigClose(param)
        // Registered before request is made, so it appears in activeCalls for the whole request.
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(FaceScanConfigCloseMapper)
    }

}

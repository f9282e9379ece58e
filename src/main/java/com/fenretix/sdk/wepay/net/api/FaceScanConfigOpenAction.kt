/*
 * Sends the faceScanConfigOpen request built from param, adds the call to activeCalls, and
 * flat-maps the apiHandler result through FaceScanConfigOpenMapper into a
 * FaceSwitchResultInfoBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean

internal class FaceScanConfigOpenAction(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, FaceSwitchResultInfoBean> {

    override operator fun invoke(it: WePayService): Either<Failure, FaceSwitchResultInfoBean> {
        val call = it.faceScanConfigOpen(param)
        apiCallManager.activeCalls.add(call)
        return apiCallManager.apiHandler.request(call).flatMap(FaceScanConfigOpenMapper)
    }

}

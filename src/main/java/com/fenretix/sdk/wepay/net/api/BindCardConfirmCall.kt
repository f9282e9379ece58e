/*
 * Runs the bindCardConfirm request of a WePayService with param, adds the Call to
 * apiCallManager.activeCalls, executes it through APIHandler.request, and maps the BindCardEntity
 * to a BindCardBean with BindCardConfirmMapper.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.BindCardBean
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity
import com.fenretix.sdk.wepay.net.client.APIHandler
import retrofit2.Call

internal class BindCardConfirmCall(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, BindCardBean>> {

    override fun invoke(it: WePayService): Either<Failure, BindCardBean> {
        val request: Call<BindCardEntity> = it.bindCardConfirm(param)
        // Added before execution, so activeCalls holds it while APIHandler.request is running.
        apiCallManager.activeCalls.add(request)
        return APIHandler.request(request).flatMap(BindCardConfirmMapper)
    }
}

/*
 * Runs the apppaySubmitKaptcha endpoint of a WePayService: the service builds a Retrofit Call from
 * param, the Call is recorded in apiCallManager, then APIHandler.request executes it and
 * ApppaySubmitKaptchaMapper turns the entity into a SubmitKaptchaBean.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity
import com.fenretix.sdk.wepay.net.client.APIHandler
import retrofit2.Call

internal class ApppaySubmitKaptchaCall(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, SubmitKaptchaBean>> {

    override fun invoke(it: WePayService): Either<Failure, SubmitKaptchaBean> {
        val request: Call<SubmitKaptchaEntity> = it.apppaySubmitKaptcha(param)
        // Added before APIHandler.request runs, so the Call is already in activeCalls during the
        // request; nothing here removes it.
        apiCallManager.activeCalls.add(request)
        return APIHandler.request(request).flatMap(ApppaySubmitKaptchaMapper)
    }
}

/*
 * Performs the authBindCardPhoneSms request against the supplied WePayService, registering its
 * Call in apiCallManager.activeCalls before APIHandler.request executes it, and maps the
 * AuthUserEntity to an AuthUserBean through flatMap.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean
import com.fenretix.sdk.wepay.domain.entity.AuthUserEntity
import com.fenretix.sdk.wepay.net.client.APIHandler
import retrofit2.Call

/**
 * param is typed Any and handed to the service unchanged, so its shape is not checked here.
 */
internal class AuthBindCardPhoneSmsCall(
    private val apiCallManager: ApiCallManager,
    private val param: Any
) : Function1<WePayService, Either<Failure, AuthUserBean>> {

    override fun invoke(it: WePayService): Either<Failure, AuthUserBean> {
        val request: Call<AuthUserEntity> = it.authBindCardPhoneSms(param)
        apiCallManager.activeCalls.add(request)
        return APIHandler.request(request).flatMap(AuthBindCardPhoneSmsMapper)
    }
}

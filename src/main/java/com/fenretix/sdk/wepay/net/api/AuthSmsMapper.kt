/*
 * Wraps the toBean conversion of an AuthSmsResultEntity in Either.Right, so the only way this
 * mapper fails is an exception thrown by toBean itself.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.AuthSmsResultEntity

internal object AuthSmsMapper : Function1<AuthSmsResultEntity, Either<Failure, AuthSmsResultBean>> {

    override fun invoke(it: AuthSmsResultEntity): Either<Failure, AuthSmsResultBean> = Either.Right(it.toBean())
}

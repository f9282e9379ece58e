/*
 * Produces an AuthUserBean from the authSingleIdCardNo entity by toBean, always inside
 * Either.Right, so no Failure originates in this step.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.AuthUserEntity

internal object AuthSingleIdCardNoMapper : Function1<AuthUserEntity, Either<Failure, AuthUserBean>> {

    override fun invoke(it: AuthUserEntity): Either<Failure, AuthUserBean> = Either.Right(it.toBean())
}

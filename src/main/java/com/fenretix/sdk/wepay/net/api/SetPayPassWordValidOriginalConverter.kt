/*
 * Converts the CheckPasswordEntity from the set-password-with-original response into a
 * CheckPasswordBean inside Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.CheckPasswordEntity

object SetPayPassWordValidOriginalConverter : Function1<CheckPasswordEntity, Either<Failure, CheckPasswordBean>> {
    override fun invoke(entity: CheckPasswordEntity): Either<Failure, CheckPasswordBean> {
        // This step has no failure branch, so any Left comes from the request before it.
        return Either.Right(entity.toBean())
    }
}

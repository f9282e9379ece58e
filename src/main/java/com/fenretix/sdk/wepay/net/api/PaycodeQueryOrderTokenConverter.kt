/*
 * Maps a PaycodeTokenEntity to a PaycodeTokenBean through toBean and always returns Either.Right,
 * so it never yields a Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.PaycodeTokenBean
import com.fenretix.sdk.wepay.domain.PaycodeTokenEntity

internal object PaycodeQueryOrderTokenConverter : (PaycodeTokenEntity) -> Either<Failure, PaycodeTokenBean> {

    override fun invoke(entity: PaycodeTokenEntity): Either<Failure, PaycodeTokenBean> {
        return Either.Right(entity.toBean())
    }
}

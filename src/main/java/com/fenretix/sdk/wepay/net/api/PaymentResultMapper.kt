/*
 * Converts a PaymentResultEntity to a PaymentResultBean with toBean; RedEnvelopeRequest applies it
 * through flatMap after its network call.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity

internal object PaymentResultMapper : (PaymentResultEntity) -> Either<Failure, PaymentResultBean> {
    override fun invoke(it: PaymentResultEntity): Either<Failure, PaymentResultBean> {
        // Always a Right; no Failure is produced here.
        return Either.Right(it.toBean())
    }
}

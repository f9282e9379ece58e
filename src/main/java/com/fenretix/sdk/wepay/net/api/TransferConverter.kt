/*
 * Turns the PaymentResultEntity returned by a transfer into a PaymentResultBean wrapped in
 * Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity

object TransferConverter : Function1<PaymentResultEntity, Either<Failure, PaymentResultBean>> {
    override fun invoke(entity: PaymentResultEntity): Either<Failure, PaymentResultBean> {
        // This never yields Left, so transfer failures surface only from the request step.
        return Either.Right(entity.toBean())
    }
}

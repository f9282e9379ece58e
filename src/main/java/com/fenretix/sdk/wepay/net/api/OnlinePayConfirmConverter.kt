/*
 * Converts the PaymentResultEntity returned to OnlinePayConfirmRequest into a PaymentResultBean
 * via toBean, always as Either.Right, so only the network step can produce a Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity

internal object OnlinePayConfirmConverter : (PaymentResultEntity) -> Either<Failure, PaymentResultBean> {

    override fun invoke(entity: PaymentResultEntity): Either<Failure, PaymentResultBean> {
        return Either.Right(entity.toBean())
    }
}

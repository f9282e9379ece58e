/*
 * Produces the PaymentResultBean for OnAppPayConfirmRequest by calling toBean on the
 * PaymentResultEntity and always wrapping the bean in Either.Right, so conversion itself adds no
 * Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity

internal object OnAppPayConfirmConverter : (PaymentResultEntity) -> Either<Failure, PaymentResultBean> {

    override fun invoke(entity: PaymentResultEntity): Either<Failure, PaymentResultBean> {
        return Either.Right(entity.toBean())
    }
}

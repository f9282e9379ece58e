/*
 * Turns a PaymentResultEntity into a PaymentResultBean with toBean and always wraps it in
 * Either.Right; any exception from toBean is not caught here.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity

internal object DepositMapper : (PaymentResultEntity) -> Either<Failure, PaymentResultBean> {
    override fun invoke(it: PaymentResultEntity): Either<Failure, PaymentResultBean> =
        Either.Right(it.toBean())
}

/*
 * Converts an IdCardPicSubmitResultEntity into an IdCardPicSubmitResultBean through toBean and
 * always returns it as Either.Right; any exception from toBean passes up to the caller.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity

internal object IdCardPicSubmitMapper :
    (IdCardPicSubmitResultEntity) -> Either<Failure, IdCardPicSubmitResultBean> {
    override fun invoke(it: IdCardPicSubmitResultEntity): Either<Failure, IdCardPicSubmitResultBean> =
        Either.Right(it.toBean())
}

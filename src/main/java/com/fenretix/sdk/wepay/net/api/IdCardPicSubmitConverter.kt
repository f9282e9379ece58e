/*
 * Turns an IdCardPicSubmitResultEntity into an IdCardPicSubmitResultBean with toBean and always
 * wraps it in Either.Right, so this conversion step never adds a Failure of its own.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity

internal object IdCardPicSubmitConverter : (IdCardPicSubmitResultEntity) -> Either<Failure, IdCardPicSubmitResultBean> {

    override fun invoke(entity: IdCardPicSubmitResultEntity): Either<Failure, IdCardPicSubmitResultBean> {
        return Either.Right(entity.toBean())
    }
}

/*
 * Maps the OpenPaycodeResultEntity returned by PaycodeCloseRequest to an OpenPaycodeResultBean
 * with toBean, always inside Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultBean
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultEntity

internal object PaycodeCloseConverter : (OpenPaycodeResultEntity) -> Either<Failure, OpenPaycodeResultBean> {

    override fun invoke(entity: OpenPaycodeResultEntity): Either<Failure, OpenPaycodeResultBean> {
        return Either.Right(entity.toBean())
    }
}

/*
 * Converts a ValidateAndQueryInfoResultEntity into a ValidateAndQueryInfoResultBean wrapped in
 * Either.Right. It has the same shape as the other converters, so it can be passed to flatMap
 * after a request.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.ValidateAndQueryInfoResultEntity

object ValidateAndQueryInfoConverter : Function1<ValidateAndQueryInfoResultEntity, Either<Failure, ValidateAndQueryInfoResultBean>> {
    override fun invoke(entity: ValidateAndQueryInfoResultEntity): Either<Failure, ValidateAndQueryInfoResultBean> {
        // There is no failure branch, so any Left in this chain is produced before this step.
        return Either.Right(entity.toBean())
    }
}

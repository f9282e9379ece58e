/*
 * Converts a GeneratePaycodeResultEntity into a GeneratePaycodeResultBean with toBean and always
 * wraps it in Either.Right for PaycodeGenerateRequest's flatMap.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultBean
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultEntity

internal object PaycodeGenerateConverter : (GeneratePaycodeResultEntity) -> Either<Failure, GeneratePaycodeResultBean> {

    override fun invoke(entity: GeneratePaycodeResultEntity): Either<Failure, GeneratePaycodeResultBean> {
        return Either.Right(entity.toBean())
    }
}

/*
 * Maps an OcrResultEntity to an OcrResultBean with toBean and always returns Either.Right; being a
 * stateless object, it is passed straight to flatMap by OcrIdentifyRequest.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.OcrResultEntity

internal object OcrIdentifyConverter : (OcrResultEntity) -> Either<Failure, OcrResultBean> {

    override fun invoke(entity: OcrResultEntity): Either<Failure, OcrResultBean> {
        return Either.Right(entity.toBean())
    }
}

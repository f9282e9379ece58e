/*
 * Converts a GenerateCertResultEntity into a GenerateCertResultBean with toBean, wrapped in
 * Either.Right; its body is identical to GenerateCertMapper, so both certificate requests yield
 * beans built the same way.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.GenerateCertResultEntity

internal object GenerateCertBySecretKeyMapper :
    (GenerateCertResultEntity) -> Either<Failure, GenerateCertResultBean> {
    override fun invoke(it: GenerateCertResultEntity): Either<Failure, GenerateCertResultBean> =
        Either.Right(it.toBean())
}

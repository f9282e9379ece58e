/*
 * Converts a CheckPasswordEntity into a CheckPasswordBean with toBean and wraps it in
 * Either.Right, so this mapper itself never yields a Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.CheckPasswordEntity

internal object CheckTradePasswordMapper :
    (CheckPasswordEntity) -> Either<Failure, CheckPasswordBean> {
    override fun invoke(it: CheckPasswordEntity): Either<Failure, CheckPasswordBean> =
        Either.Right(it.toBean())
}

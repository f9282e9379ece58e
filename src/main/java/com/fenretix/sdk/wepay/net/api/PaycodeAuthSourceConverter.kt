/*
 * Turns a PaycodeAuthItemsResultEntity into a PaycodeAuthItemsResultBean using the entity's toBean
 * and always returns Either.Right, so this step never fails on its own.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultBean
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultEntity

internal object PaycodeAuthSourceConverter : (PaycodeAuthItemsResultEntity) -> Either<Failure, PaycodeAuthItemsResultBean> {

    override fun invoke(entity: PaycodeAuthItemsResultEntity): Either<Failure, PaycodeAuthItemsResultBean> {
        return Either.Right(entity.toBean())
    }
}

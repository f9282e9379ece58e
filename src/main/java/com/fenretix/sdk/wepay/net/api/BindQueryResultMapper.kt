/*
 * Converts a BindQueryResultInfoEntity into a BindQueryResultInfoBean with toBean and returns it
 * as Either.Right, so the mapper itself never yields a Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindQueryResultInfoEntity

internal object BindQueryResultMapper : Function1<BindQueryResultInfoEntity, Either<Failure, BindQueryResultInfoBean>> {

    /**
     * Any exception thrown by toBean propagates out of invoke rather than becoming a Left.
     */
    override fun invoke(it: BindQueryResultInfoEntity): Either<Failure, BindQueryResultInfoBean> =
        Either.Right(it.toBean())
}

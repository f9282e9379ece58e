package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindQueryResultInfoEntity

/**
 * Never fails: every entity maps to Right, so a Left only comes from the request itself.
 */
internal object BindQueryResultMapper :
    (BindQueryResultInfoEntity) -> Either<Failure, BindQueryResultInfoBean> {
    override fun invoke(it: BindQueryResultInfoEntity): Either<Failure, BindQueryResultInfoBean> =
        Either.Right(it.toBean())
}

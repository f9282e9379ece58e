/*
 * Converts a QueryBindCardByTokenEntity into a QueryBindCardByTokenBean via toBean, and is the
 * flatMap step QueryBindCardByTokenRequest uses after its call returns.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.QueryBindCardByTokenEntity

internal object QueryBindCardByTokenMapper : (QueryBindCardByTokenEntity) -> Either<Failure, QueryBindCardByTokenBean> {
    override fun invoke(it: QueryBindCardByTokenEntity): Either<Failure, QueryBindCardByTokenBean> {
        // Always a Right; no Failure is produced here.
        return Either.Right(it.toBean())
    }
}

/*
 * Converts a BindListEntity to a BindListBean via toBean; PaymentModelListRequest applies it with
 * flatMap after its request.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindListBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindListEntity

internal object BindListMapper : (BindListEntity) -> Either<Failure, BindListBean> {
    override fun invoke(it: BindListEntity): Either<Failure, BindListBean> {
        // Always a Right: this step adds no Failure case.
        return Either.Right(it.toBean())
    }
}

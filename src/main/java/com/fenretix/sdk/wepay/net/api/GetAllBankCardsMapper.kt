/*
 * Converts a BindListEntity into a BindListBean with toBean and returns it as Either.Right, never
 * as a Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindListBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindListEntity

internal object GetAllBankCardsMapper : (BindListEntity) -> Either<Failure, BindListBean> {
    override fun invoke(it: BindListEntity): Either<Failure, BindListBean> = Either.Right(it.toBean())
}

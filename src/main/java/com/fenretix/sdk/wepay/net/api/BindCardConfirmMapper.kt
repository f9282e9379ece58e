/*
 * Maps the bindCardConfirm BindCardEntity to a BindCardBean through toBean, wrapped in
 * Either.Right so this step adds no Failure.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindCardBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity

internal object BindCardConfirmMapper : Function1<BindCardEntity, Either<Failure, BindCardBean>> {

    override fun invoke(it: BindCardEntity): Either<Failure, BindCardBean> = Either.Right(it.toBean())
}

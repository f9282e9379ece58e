/*
 * Turns the BindCardEntity from the unbind response into a BindCardBean wrapped in Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.BindCardBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity

object UnbindConverter : Function1<BindCardEntity, Either<Failure, BindCardBean>> {
    override fun invoke(entity: BindCardEntity): Either<Failure, BindCardBean> {
        // This never returns Left, so unbind failures come from the request step.
        return Either.Right(entity.toBean())
    }
}

/*
 * Converts the SubmitKaptchaEntity from the transfer kaptcha response into a SubmitKaptchaBean,
 * always wrapped as Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity

object TransferSubmitKaptchaConverter : Function1<SubmitKaptchaEntity, Either<Failure, SubmitKaptchaBean>> {
    override fun invoke(entity: SubmitKaptchaEntity): Either<Failure, SubmitKaptchaBean> {
        // This conversion adds no failure case, so a Left can only come from earlier in the chain.
        return Either.Right(entity.toBean())
    }
}

/*
 * Converts a SubmitKaptchaEntity to a SubmitKaptchaBean via toBean for
 * RechargeSubmitKaptchaRequest's flatMap step; RedpacketSubmitKaptchaMapper does the same
 * conversion.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity

internal object RechargeSubmitKaptchaMapper : (SubmitKaptchaEntity) -> Either<Failure, SubmitKaptchaBean> {
    override fun invoke(it: SubmitKaptchaEntity): Either<Failure, SubmitKaptchaBean> {
        // Always a Right; no Failure arises here.
        return Either.Right(it.toBean())
    }
}

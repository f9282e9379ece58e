/*
 * Turns the CaptchaEntity from the send-captcha response into a CaptchaBean wrapped in
 * Either.Right.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.CaptchaEntity

object SendCaptchaConverter : Function1<CaptchaEntity, Either<Failure, CaptchaBean>> {
    override fun invoke(entity: CaptchaEntity): Either<Failure, CaptchaBean> {
        // This never returns Left, so any Failure in this chain comes from the request step.
        return Either.Right(entity.toBean())
    }
}

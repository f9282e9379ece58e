/*
 * Converts a CaptchaEntity to a CaptchaBean via toBean, wrapped as a Right, with the same shape as
 * the other mappers here.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.CaptchaEntity

internal object SendBindCardPhoneSmsMapper : (CaptchaEntity) -> Either<Failure, CaptchaBean> {
    override fun invoke(it: CaptchaEntity): Either<Failure, CaptchaBean> {
        // Never yields a Left.
        return Either.Right(it.toBean())
    }
}

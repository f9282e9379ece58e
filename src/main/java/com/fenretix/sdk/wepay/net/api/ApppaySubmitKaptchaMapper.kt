/*
 * Converts a SubmitKaptchaEntity with toBean and wraps it in Either.Right, so this step itself
 * never yields a Failure; if toBean throws, the exception leaves invoke.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity

internal object ApppaySubmitKaptchaMapper : Function1<SubmitKaptchaEntity, Either<Failure, SubmitKaptchaBean>> {

    override fun invoke(it: SubmitKaptchaEntity): Either<Failure, SubmitKaptchaBean> = Either.Right(it.toBean())
}

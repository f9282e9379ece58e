/*
 * Converts a PersonAuthEntity to a PersonAuthBean with toBean; PersonAuthStatusRequest chains it
 * with flatMap after its request.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.PersonAuthEntity

internal object PersonAuthMapper : (PersonAuthEntity) -> Either<Failure, PersonAuthBean> {
    override fun invoke(it: PersonAuthEntity): Either<Failure, PersonAuthBean> {
        // Always a Right; no Failure is produced here.
        return Either.Right(it.toBean())
    }
}

/*
 * Converts a UserInfoResultEntity to a UserInfoResultBean via toBean; RealNameInfoRequest applies
 * it with flatMap after its call.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.UserInfoResultEntity

internal object UserInfoResultMapper : (UserInfoResultEntity) -> Either<Failure, UserInfoResultBean> {
    override fun invoke(it: UserInfoResultEntity): Either<Failure, UserInfoResultBean> {
        // Always a Right; no Failure is produced here.
        return Either.Right(it.toBean())
    }
}

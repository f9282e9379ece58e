/*
 * Maps the entity returned by the close request to a FaceSwitchResultInfoBean with toBean and
 * wraps it in Either.Right; it does the same conversion as FaceScanConfigOpenMapper.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.FaceSwitchResultInfoEntity

internal object FaceScanConfigCloseMapper :
    (FaceSwitchResultInfoEntity) -> Either<Failure, FaceSwitchResultInfoBean> {
    override fun invoke(it: FaceSwitchResultInfoEntity): Either<Failure, FaceSwitchResultInfoBean> =
        Either.Right(it.toBean())
}

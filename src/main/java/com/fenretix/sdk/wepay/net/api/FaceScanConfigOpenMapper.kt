/*
 * Converts a FaceSwitchResultInfoEntity into its bean with toBean and returns it as Either.Right,
 * so this step never produces a Failure; the code matches FaceScanConfigCloseMapper.
 */
package com.fenretix.sdk.wepay.net.api

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.toBean
import com.fenretix.sdk.wepay.domain.entity.FaceSwitchResultInfoEntity

internal object FaceScanConfigOpenMapper :
    (FaceSwitchResultInfoEntity) -> Either<Failure, FaceSwitchResultInfoBean> {
    override fun invoke(it: FaceSwitchResultInfoEntity): Either<Failure, FaceSwitchResultInfoBean> =
        Either.Right(it.toBean())
}

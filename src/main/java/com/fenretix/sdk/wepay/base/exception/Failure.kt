/*
 * Base of the SDK's failure types. Each nested class fixes its own cause text, and all of them
 * report Status.FAIL except NullFailure, which has an empty cause and Status.SUCCESS.
 */
package com.fenretix.sdk.wepay.base.exception

import com.fenretix.sdk.wepay.net.bean.Status

/**
 * What went wrong in a request or a step of the flow: a cause for the person and the status that
 * the host is told.
 */
open class Failure(open val cause: String, open val status: Status = Status.FAIL) {
    /** No failure: the step ended normally. */
    object NullFailure : Failure("", Status.SUCCESS)
    class NetworkConnection : Failure("网络异常，请检查网络设置")
    /**
     * Keeps the server's raw code next to the cause, so callers can look it up with ErrorCode.of.
     */
    class ServerError(val code: String, cause: String) : Failure(cause)
    class NotFoundPrivateKeyError : Failure("证书不存在，请重新安装证书")
    class NotFoundWalletIdError : Failure("钱包id不能为空")
    class NotFoundMerchantIdError : Failure("商户编号不能为空")
    class CreatePrivateKeyFileError : Failure("证书文件创建失败")
    class SavePrivateKeyPathError : Failure("证书保存失败")
    class FetchPrivateKeyError : Failure("证书读取失败")

    /**
     * Prints the runtime subclass name, such as NetworkConnection or NullFailure, followed by
     * status and cause.
     */
    override fun toString() = "${javaClass.simpleName}(status=$status, cause=$cause)"
}

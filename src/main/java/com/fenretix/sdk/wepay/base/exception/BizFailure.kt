package com.fenretix.sdk.wepay.base.exception

import com.fenretix.sdk.wepay.net.bean.Status

/**
 * Failures that steer the flow rather than report an error.
 */
sealed class BizFailure(cause: String, status: Status = Status.FAIL) : Failure(cause, status) {
    /** The person left the page. */
    class UserHandlerCancel(cause: String = "用户取消") : BizFailure(cause)
    /** Go back to the previous step; [failure] is what is reported. */
    class BackPrevBizFailure(val failure: Failure) : BizFailure(failure.cause, failure.status)
    /** Close the current step's pages and go back to the previous step. */
    class FinishBizAndBackPrevBizFailure(cause: String = "") : BizFailure(cause)
}

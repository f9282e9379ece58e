package com.fenretix.sdk.wepay.base.exception

/**
 * The server answered, but not with a result: [code] is its error code ("EJ..." or an HTTP-like
 * number) and the message its cause. APIHandler turns it into Failure.ServerError(code, message).
 */
class ResultException(val code: String, message: String?) : RuntimeException(message)

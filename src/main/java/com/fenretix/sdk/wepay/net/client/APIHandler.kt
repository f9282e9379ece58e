/*
 * Wraps a blocking Retrofit call so that callers get an Either instead of exceptions. Every
 * failure path logs the request URL before it maps the failure to a Failure.
 */
package com.fenretix.sdk.wepay.net.client

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.exception.ResultException
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.google.gson.JsonParseException
import retrofit2.Call
import java.io.IOException

/**
 * Runs a Retrofit call on the calling thread and turns its answer into Either: the body on
 * success, else a Failure. The calling thread must not be the main thread.
 */
object APIHandler {

    /** Code of a Failure.ServerError whose answer could not be read as the expected result. */
    const val CODE_BAD_ANSWER = "10000"

    /**
     * A ResultException (the server's error envelope, see ResponseBodyConverter) becomes
     * Failure.ServerError(code, message); a failed or cancelled connection becomes
     * Failure.NetworkConnection(); an HTTP error status or an empty body becomes a ServerError with
     * the HTTP status as its code.
     */
    fun <T> request(call: Call<T>): Either<Failure, T> {
        // Exceptions of the four caught kinds never leave this method; each one becomes a Left.
        return try {
            val response = call.execute()
            val body = response.body()
            // A successful status with a null body, such as 204 No Content, also goes to the error
            // branch, so Right always holds a non-null body.
            if (response.isSuccessful && body != null) {
                Either.Right(body)
            } else {
                // A blank reason phrase is replaced: HTTP 502 with no message gives
                // ServerError("502", "服务异常(502)").
                val cause = response.message().ifBlank { "服务异常(${response.code()})" }
                PLogUtil.e("<-- http ${response.code()} ${call.request().url}: $cause")
                Either.Left(Failure.ServerError(response.code().toString(), cause))
            }
        } catch (e: ResultException) {
            DebugLogUtils.e("${call.request().url} -> code=${e.code}, cause=${e.message}")
            Either.Left(Failure.ServerError(e.code, e.message ?: ""))
        } catch (e: IOException) {
            DebugLogUtils.e("${call.request().url} -> ${e.javaClass.simpleName}: ${e.message}")
            Either.Left(Failure.NetworkConnection())
        } catch (e: JsonParseException) {
            PLogUtil.e("${call.request().url} -> unreadable answer: ${e.message}")
            Either.Left(Failure.ServerError(CODE_BAD_ANSWER, "数据解析异常"))
        } catch (e: RuntimeException) {
            PLogUtil.e("${call.request().url} -> ${e.javaClass.simpleName}: ${e.message}")
            Either.Left(Failure.ServerError(CODE_BAD_ANSWER, e.message ?: "数据解析异常"))
        }
    }
}

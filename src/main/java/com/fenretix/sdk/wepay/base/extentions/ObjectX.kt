package com.fenretix.sdk.wepay.base.extentions

import androidx.core.util.Consumer
import com.fenretix.sdk.wepay.utlis.PLogUtil

/**
 * Call helpers that skip null input and swallow exceptions, in two forms. The Kotlin-only lambda
 * form returns the block's result. The Java Consumer form delegates to it and returns nothing.
 */
object ObjectX {

    /**
     * Runs [block] on [obj] when it is not null and returns its result. Returns null when [obj] is
     * null or the block throws (the exception is logged). Hidden from Java, which uses the
     * Consumer form: a Java lambda would match both.
     */
    @JvmSynthetic
    fun <T : Any, R> safeRun(obj: T?, block: (T) -> R): R? {
        if (obj == null) return null
        return try {
            block(obj)
        } catch (e: Exception) {
            PLogUtil.w("safeRun: ${e.message}", e)
            null
        }
    }

    /**
     * Java form of [safeRun]: passes [obj] to [consumer] when it is not null; an exception from the
     * consumer is logged, not thrown. (A Java interface, so that Kotlin lambdas pick the form
     * above.)
     */
    @JvmStatic
    fun <T : Any> safeRun(obj: T?, consumer: Consumer<T>) {
        // The Kotlin lambda here resolves to the lambda overload, not back to this method, so
        // there is no recursion.
        safeRun(obj) { consumer.accept(it) }
    }
}

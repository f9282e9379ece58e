/*
 * Left holds a failure and Right a value. map and flatMap run only on Right and pass a Left
 * through unchanged, so a chain stops at its first Left.
 */
package com.fenretix.sdk.wepay.base.processor

/**
 * A result that is either a failure (Left) or a value (Right).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    val isLeft get() = this is Left<L>
    val isRight get() = this is Right<R>

    /**
     * Returns Any?, so callers cast whatever the chosen function gives back.
     */
    fun either(fnL: (L) -> Any?, fnR: (R) -> Any?): Any? = when (this) {
        is Left -> fnL(a)
        is Right -> fnR(b)
    }
}

/**
 * Returns the same Left instance: Left(f).map { it + 1 } is still Left(f).
 */
fun <T, L, R> Either<L, R>.flatMap(fn: (R) -> Either<L, T>): Either<L, T> = when (this) {
    is Either.Left -> this
    is Either.Right -> fn(b)
}

fun <T, L, R> Either<L, R>.map(fn: (R) -> T): Either<L, T> = flatMap { Either.Right(fn(it)) }

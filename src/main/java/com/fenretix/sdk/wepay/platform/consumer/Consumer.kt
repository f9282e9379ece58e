/*
 * Functional callback that takes one value and returns nothing, usable as a lambda.
 */
package com.fenretix.sdk.wepay.platform.consumer

fun interface Consumer<T> {
    fun accept(t: T)
}

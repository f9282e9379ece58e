/*
 * Functional callback that takes two values together and returns nothing.
 */
package com.fenretix.sdk.wepay.platform.consumer

fun interface Consumer1<T, U> {
    fun accept(t: T, u: U)
}

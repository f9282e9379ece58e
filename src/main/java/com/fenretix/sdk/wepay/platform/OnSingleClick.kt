/*
 * Functional interface, so a lambda can stand in for it.
 */
package com.fenretix.sdk.wepay.platform

/**
 * Click callback behind ViewX.singleClick: called once per accepted (debounced) click.
 */
fun interface OnSingleClick<T> {
    fun accept(t: T)
}

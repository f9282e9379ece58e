/*
 * Gives the empty string from Kotlin as String.empty() and from Java as StringX.empty().
 */
package com.fenretix.sdk.wepay.base.extentions

/**
 * The empty string, for fields that have no value yet.
 */
fun String.Companion.empty(): String = ""

object StringX {

    @JvmStatic
    fun empty(): String = ""
}

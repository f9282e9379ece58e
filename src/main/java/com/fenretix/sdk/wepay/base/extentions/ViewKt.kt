/*
 * @file:JvmName fixes the Java class name of these top-level functions to ViewKt.
 */
@file:JvmName("ViewKt")

package com.fenretix.sdk.wepay.base.extentions

import android.view.View
import com.fenretix.sdk.wepay.platform.OnSingleClick

/**
 * Kotlin form of ViewX.singleClick: [callback] gets at most one click per [delay] milliseconds.
 */
fun View.singleClick(delay: Long = 450L, callback: (View) -> Unit) {
    // Wraps the Kotlin lambda in the OnSingleClick interface that ViewX expects. The delay
    // defaults to 450 ms.
    ViewX.singleClick(OnSingleClick { callback(it) }, delay, this)
}

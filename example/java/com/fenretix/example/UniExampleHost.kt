/*
 * Lets JS-style calls reach WalletPayModule outside the uni-app runtime: init starts the SDK and
 * grants permissions, module is bound to the given context, and callback records each JSONObject
 * the module sends back into received, in order.
 */
package com.fenretix.example

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.fenretix.sdk.wepay.interfaces.WalletPayModule
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The uni host's part, played here: the uni-app runtime attaches [module] to a page instance on
 * [context] (the Activity that shows the uni-app page), and JS calls its methods with JSON objects.
 * What the JS callback receives is printed and kept in [received]. Under Robolectric the app can
 * be an [ExampleHost]: its page holds the uni page, and its runUntil opens the pages the SDK starts.
 */
class UniExampleHost(context: Context) {

    /**
     * Kotlin runs init blocks and property initializers in textual order, so the SDK is installed
     * before module is built.
     */
    init {
        // As for ExampleHost: the app has started the SDK and the person has allowed what it asks.
        Robolectric.setupContentProvider(FenretixContextHelper.Installer::class.java, "com.fenretix.sdkex.wepay.installer")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*ExampleHost.PERMISSIONS)
    }

    /**
     * mUniSDKInstance is set directly, so the module's calls see context as their page.
     */
    val module = WalletPayModule().apply { mUniSDKInstance = UniSDKInstance(context) }

    /** Everything the JS callback received, in order. */
    val received = ArrayList<JSONObject>()

    /**
     * One-shot and keep-alive callbacks are treated alike, and both land in received.
     */
    val callback = object : UniJSCallback {
        override fun invoke(data: Any?) = receive(data)

        override fun invokeAndKeepAlive(data: Any?) = receive(data)
    }

    private fun receive(data: Any?) {
        // The cast throws ClassCastException if the module passes anything other than a
        // JSONObject.
        received.add(data as JSONObject)
        println("JS: $data")
    }

    /** The JSON object JS passes, e.g. json("source" to "FIRSTSET_PASSWORD"). */
    fun json(vararg entries: Pair<String, Any?>) = JSONObject(mutableMapOf(*entries))
}

/*
 * A single activity that reads the merchant, wallet, token, source and request id from its extras,
 * evokes WalletPay with them in onCreate, and keeps every result line for ExampleHost's done
 * checks.
 */
package com.fenretix.example

import android.app.Activity
import android.os.Bundle
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status

/**
 * The example host: one page that evokes the SDK for the source and ids it is started with, and
 * prints every result it receives, closing the SDK's loading dialog on it.
 */
class ExampleHostActivity : Activity() {

    /**
     * Extra keys: ExampleHost writes them and onCreate reads them.
     */
    companion object {
        const val MERCHANT_ID = "merchantId"
        const val WALLET_ID = "walletId"
        const val TOKEN = "token"
        const val SOURCE = "source"
        const val REQUEST_ID = "requestId"
    }

    /** Every result received, as "SOURCE STATUS cause". */
    val results = ArrayList<String>()

    private val listener = object : OnEvokeResultListenerAdapter() {
        override fun onEvokeResult(source: AuthType, status: Status, cause: String) {
            // trim drops the trailing space when cause is empty.
            val line = "$source $status $cause".trim()
            results.add(line)
            println("RESULT: $line")
            // The flow has ended: the SDK's loading dialog on this page goes.
            WalletPay.dismissLoading(this@ExampleHostActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started without extras, every id is empty and the source falls back to
        // FIRSTSET_PASSWORD.
        val extras = intent.extras ?: Bundle()
        // AuthType.valueOf throws IllegalArgumentException for a source that is not an AuthType
        // name, which fails onCreate.
        WalletPay.evoke(
            extras.getString(MERCHANT_ID, ""),
            extras.getString(WALLET_ID, ""),
            extras.getString(TOKEN, ""),
            AuthType.valueOf(extras.getString(SOURCE, AuthType.FIRSTSET_PASSWORD.name)),
            listener,
            extras.getString(REQUEST_ID, "")
        )
    }
}

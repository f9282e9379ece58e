/*
 * Reports connectivity through the context's networkInfo extension; a null info counts as not
 * connected.
 */
package com.fenretix.sdk.wepay.utlis

import android.content.Context
import com.fenretix.sdk.wepay.base.extentions.networkInfo

object NetUtils {

    /**
     * Whether the device has a connected network.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean = context.networkInfo?.isConnected == true
}

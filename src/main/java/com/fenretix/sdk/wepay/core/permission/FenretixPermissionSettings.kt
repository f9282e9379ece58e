/*
 * Sends the user to a settings page: the app's details page, addressed by a package URI, with the
 * general settings as the fallback.
 */
package com.fenretix.sdk.wepay.core.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

object FenretixPermissionSettings {

    /**
     * Opens the app's own settings page, where permissions are switched on; the general settings
     * when that page cannot be opened.
     */
    @JvmStatic
    fun goGrant(context: Context) {
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        for (intent in listOf(details, Intent(Settings.ACTION_SETTINGS))) {
            try {
                // NEW_TASK lets a context that is not an activity start the page; a failure is
                // logged and the next intent tried, and when both fail nothing opens.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (e: Exception) {
                Log.w("PermissionSettings", "cannot open ${intent.action}", e)
            }
        }
    }
}

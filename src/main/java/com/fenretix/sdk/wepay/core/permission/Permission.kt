/*
 * Lists the runtime permissions the SDK may ask for. Each is tied to the group whose texts
 * describe a refusal and to the API levels where the check applies.
 */
package com.fenretix.sdk.wepay.core.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * A runtime permission the SDK asks for. Outside [minSdk]..[maxSdk] the system does not grant it
 * at run time, so it counts as held there.
 */
enum class Permission(
    val value: String,
    val group: PermissionGroup,
    val minSdk: Int = 1,
    val maxSdk: Int = Int.MAX_VALUE
) {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionGroup.STORAGE, maxSdk = Build.VERSION_CODES.Q),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, PermissionGroup.LOCATION),
    READ_PHONE_NUMBERS(Manifest.permission.READ_PHONE_NUMBERS, PermissionGroup.PHONE, minSdk = Build.VERSION_CODES.O),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, PermissionGroup.PHONE);

    /**
     * Outside the range the check is skipped: WRITE_EXTERNAL_STORAGE has maxSdk Q (29), so on API
     * 30 it counts as held without asking.
     */
    fun isHeld(context: Context) = Build.VERSION.SDK_INT !in minSdk..maxSdk ||
            ContextCompat.checkSelfPermission(context, value) == PackageManager.PERMISSION_GRANTED
}

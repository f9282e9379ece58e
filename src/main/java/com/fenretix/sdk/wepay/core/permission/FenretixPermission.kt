/*
 * Entry point for permission checks. Only the permissions not yet held are passed to the
 * permission activity, together with the three callbacks bundled in a PermissionRequest, and the
 * activity calls exactly one of them.
 */
package com.fenretix.sdk.wepay.core.permission

import android.app.Activity

/**
 * Calls [onGrant] at once when every permission is held. Otherwise FenretixPermissionActivity asks
 * for the missing ones and reports one outcome: [onGrant], [onDenied] with the first group refused
 * this time, or, when every refused group is refused for good, [onNever] with the first of them.
 */
fun fenretixRequestPermission(
    activity: Activity,
    permissions: List<Permission>,
    onGrant: () -> Unit,
    onDenied: (PermissionGroup) -> Unit,
    onNever: (PermissionGroup) -> Unit
) {
    val missing = permissions.filterNot { it.isHeld(activity) }
    if (missing.isEmpty()) {
        onGrant()
    } else {
        // The activity receives only the missing permissions, so any group it reports is one of
        // them.
        FenretixPermissionActivity.request(activity, missing, PermissionRequest(onGrant, onDenied, onNever))
    }
}

internal class PermissionRequest(
    val onGrant: () -> Unit,
    val onDenied: (PermissionGroup) -> Unit,
    val onNever: (PermissionGroup) -> Unit
)

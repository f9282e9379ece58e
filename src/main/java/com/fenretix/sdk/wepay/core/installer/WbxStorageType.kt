/*
 * Each type names the folder under the app's files that getStorageDir returns, creating it if
 * needed.
 */
package com.fenretix.sdk.wepay.core.installer

import android.os.Environment

/** The SDK's storage folders, by the app-specific folder each lives in. */
enum class WbxStorageType(val type: String) {
    DIRECTORY_DOCUMENTS(Environment.DIRECTORY_DOCUMENTS)
}

/*
 * Asks the system for runtime permissions from a page with no view and routes the answer back
 * through a static map from request id to PermissionRequest. request stores the callbacks under a
 * fresh id and starts the page with that id and the permission names, which the page reads back
 * from its intent. Whichever of the result callback or a finishing onDestroy removes the entry
 * first reports the outcome, so each request is answered once.
 */
package com.fenretix.sdk.wepay.core.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.ActivityCompat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * A page with no view of its own that asks for the permissions in its intent, reports the outcome
 * to the request that opened it, and finishes.
 */
class FenretixPermissionActivity : Activity(), ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        private const val KEY_REQUEST_ID = "KEY_REQUEST_ID"
        private const val KEY_PERMISSIONS = "KEY_PERMISSIONS"
        private const val REQUEST_CODE = 0x7E1

        private val requests = ConcurrentHashMap<Int, PermissionRequest>()
        /**
         * Ids start at 1, so an intent without the extra reads 0 and matches no request.
         */
        private val nextId = AtomicInteger()

        internal fun request(context: Context, permissions: List<Permission>, request: PermissionRequest) {
            val id = nextId.incrementAndGet()
            requests[id] = request
            val intent = Intent(context, FenretixPermissionActivity::class.java)
                .putExtra(KEY_REQUEST_ID, id)
                .putExtra(KEY_PERMISSIONS, permissions.map { it.name }.toTypedArray())
            // A context that is not an activity needs a new task to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val requestId get() = intent.getIntExtra(KEY_REQUEST_ID, 0)

    private val permissions
        get() = intent.getStringArrayExtra(KEY_PERMISSIONS).orEmpty().map { Permission.valueOf(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after the request was answered, or after the process died: nothing to ask.
        if (!requests.containsKey(requestId)) {
            finish()
        } else if (savedInstanceState == null) {
            // Skipped when restored from saved state, since the system dialog is already up and
            // its result still arrives here.
            ActivityCompat.requestPermissions(this, permissions.map { it.value }.toTypedArray(), REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CODE) return
        val request = requests.remove(requestId)
        // Refusal is judged by checking each permission again rather than by grantResults, in the
        // order the permissions were requested.
        val refused = this.permissions.filterNot { it.isHeld(this) }
        when {
            request == null -> Unit
            refused.isEmpty() -> request.onGrant()
            else -> {
                // A refused permission that still shows a rationale was denied only this time; if
                // none does, all were refused for good. Example: with STORAGE refused for good and
                // PHONE refused once, onDenied gets PHONE.
                val denied = refused.firstOrNull { ActivityCompat.shouldShowRequestPermissionRationale(this, it.value) }
                if (denied != null) request.onDenied(denied.group) else request.onNever(refused.first().group)
            }
        }
        finish()
    }

    /**
     * If no result arrived, this reports onDenied with the first permission still missing, or
     * onGrant when all are held by now.
     */
    override fun onDestroy() {
        // Closed before an answer came: the request counts as denied.
        if (isFinishing) requests.remove(requestId)?.let { request ->
            permissions.firstOrNull { !it.isHeld(this) }?.let { request.onDenied(it.group) } ?: request.onGrant()
        }
        super.onDestroy()
    }
}

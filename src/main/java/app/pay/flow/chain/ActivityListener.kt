/*
 * Callbacks for the activity in front and for destroyed activities; onDestroyActivity does nothing
 * by default, so implementers may override only onTopActivity.
 */
package app.pay.flow.chain

import android.app.Activity

/**
 * Follows the host's activities: the one in front and the ones destroyed.
 */
interface ActivityListener {
    fun onTopActivity(activity: Activity)

    fun onDestroyActivity(activity: Activity) {}
}

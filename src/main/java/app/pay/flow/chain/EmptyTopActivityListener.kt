/*
 * Open ActivityListener whose onTopActivity ignores every activity, for subclasses to extend.
 */
package app.pay.flow.chain

import android.app.Activity

/**
 * 空实现服务接口
 *
 */
open class EmptyTopActivityListener : ActivityListener {
    override fun onTopActivity(activity: Activity) = Unit
}

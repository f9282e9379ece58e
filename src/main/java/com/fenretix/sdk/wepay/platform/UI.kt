/*
 * Base activity that ties each page to a business node, found by a stream id and a biz code that
 * come from the launching intent or from a saved bundle. onCreate reads both values, refreshes the
 * node's Evoke from any saved copy, and then may finish the page early if protection or
 * checkBizEvokeBO rejects it. onSaveInstanceState and onRestoreInstanceState carry the same three
 * keys, and activeProtectionState marks the span between a save and the next restore. Every
 * subclass shares the loading dialog, failure rendering, tracking points, and the teardown of the
 * coroutine job, pending handler posts and network requests.
 */
package com.fenretix.sdk.wepay.platform

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizResultListener
import app.pay.flow.chain.copyEvoke
import app.pay.flow.chain.findBizNode
import app.pay.flow.chain.LoadingDialogHelper
import app.pay.flow.chain.NetRequester
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.exception.FailureHandler
import com.fenretix.sdk.wepay.base.extentions.cancelToast
import com.fenretix.sdk.wepay.base.extentions.elif
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.meta.MetaData
import com.fenretix.sdk.wepay.core.stream.BizStream
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.LogUtil
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.fenretix.tracker.UserBehaviorTrackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class UI : AppCompatActivity(), CoroutineScope,
        FailureHandler {

    companion object {

        /**
         * Bundle and intent key for the parcelable biz code; it is public so launchers can put it
         * as an extra.
         */
        const val KEY_BIZ = "KEY_BIZ"

        /**
         * Key for the stream id; -1 stands for "no stream" when the value is absent.
         */
        const val KEY_STREAM_ID = "KEY_STREAM_ID"

        /**
         * This key is only ever written to and read from the saved-state bundle, never from an
         * intent.
         */
        private const val KEY_EVOKE = "KEY_EVOKE"
    }

    /**
     * Set by setOnHandleBizResultListener, filled again from the node's listenerRef on restore,
     * and cleared in onDestroy.
     */
    internal var handleBizResultListener: BizResultListener? = null
        private set

    open val enableBizProtection: Boolean = false//是否启用业务保护,当前默认都不启用

    var streamId: Int = -1
        private set

    private var bizCode: FenretixBizCode = FenretixBizCode.UNKNOWN

    /**
     * Becomes true after onSaveInstanceState and goes back to false at the start of
     * onRestoreInstanceState.
     */
    var activeProtectionState = false
        private set

    /**
     * Posts to the main thread; handlerLoading uses it when it is called off the main looper.
     */
    val uiHandler: Handler = Handler(Looper.getMainLooper())

    private val job: Job = Job()

    /**
     * Coroutines launched from this scope run on the main dispatcher and are cancelled together
     * with job in onDestroy.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val failureHandler: FailureHandler = FailureHandler.BaseFailureHandler()

    /**
     * All requests made through it are cancelled by cancelAll in onDestroy.
     */
    internal val wePayAPI: NetRequester = NetRequester()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            DebugLogUtils.e("activity${javaClass}意外关闭,重新创建")
        }
        // The first lambda reads the saved bundle and the second reads the launching intent, which
        // falls back to -1 if the intent or the extra is missing.
        streamId = elif(savedInstanceState,
                { it.getInt(KEY_STREAM_ID) },
                {
                    intent?.getIntExtra(KEY_STREAM_ID, -1)
                            ?: -1
                })
        // The biz code comes from the same two sources; a missing value becomes UNKNOWN rather
        // than null.
        bizCode = elif(savedInstanceState, {
            it.getParcelable<FenretixBizCode>(KEY_BIZ) ?: FenretixBizCode.UNKNOWN
        }, { intent?.getParcelableExtra<FenretixBizCode>(KEY_BIZ) ?: FenretixBizCode.UNKNOWN })
        if (savedInstanceState != null) {// 重建时用保存的Evoke刷新业务流
            val evoke: Evoke? = savedInstanceState.getParcelable<Evoke>(KEY_EVOKE)
            val bizNode: BizNode? = getBiz()
            if (bizNode != null && evoke != null) {
                val current: Evoke? = bizNode.evoke
                if (current != null) {
                    // The node's current Evoke is combined with the saved one through copyEvoke,
                    // and the result is stored back for this stream; nothing happens if the node,
                    // its Evoke or the saved Evoke is null.
                    val copyEvoke: Evoke = current.copyEvoke(evoke)
                    MetaData.instance.updateEvoke(streamId, getBiz(), copyEvoke)
                }
            }
        }
        LogUtil.d("streamId = $streamId, bizCode = $bizCode, streamMapSize = ${MetaData.instance.getStreamMap().size}, Activity -> ${javaClass}, enableBizProtection = $enableBizProtection")
        if (enableBizProtection) {
            // A protected page needs a bound stream, its node and a known biz code. It finishes
            // before any tracking or orientation change.
            if (streamId == -1 || (getBiz()?.bizCode ?: FenretixBizCode.UNKNOWN) == FenretixBizCode.UNKNOWN) {
                PLogUtil.e("该页面属于业务保护页面，不允许Null-Biz的情况启动该页面, Activity -> ${javaClass}")
                finish()
                return
            }
        }
        // This check runs for every page, protected or not; the default returns true, so only
        // subclass overrides can finish the page here.
        if (!checkBizEvokeBO(getBiz())) {
            finish()
            return
        }
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面创建")
        // Portrait is forced except on API 26 and 27, where the request is skipped; a subclass
        // returns false from orientation() to keep its declared orientation.
        if (orientation()) {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O &&
                    Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//强制竖屏
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        DebugLogUtils.w("onRestoreInstanceState")
        // The flag is cleared before the superclass restores views, so restore code sees the page
        // as no longer saved.
        activeProtectionState = false
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0, not -1, if the key is absent.
        streamId = savedInstanceState.getInt(KEY_STREAM_ID)
        bizCode = savedInstanceState.getParcelable<FenretixBizCode>(KEY_BIZ) ?:
                FenretixBizCode.UNKNOWN
        val evoke: Evoke? = savedInstanceState.getParcelable<Evoke>(KEY_EVOKE)
        val bizNode: BizNode? = getBiz()
        if (bizNode != null && evoke != null) {
            val current: Evoke? = bizNode.evoke
            if (current != null) {// 恢复时用保存的Evoke刷新业务流
                val copyEvoke: Evoke = current.copyEvoke(evoke)
                MetaData.instance.updateEvoke(streamId, getBiz(), copyEvoke)
            }
        }
        // Links the listener again from the node's reference, because a recreated activity starts
        // with none; it stays null if the node or the referent is gone.
        handleBizResultListener = getBiz()?.listenerRef?.get()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        DebugLogUtils.w("onSaveInstanceState")
        outState.putInt(KEY_STREAM_ID, streamId)
        outState.putParcelable(KEY_BIZ, bizCode)
        // Saves null when no node is found; onCreate and onRestoreInstanceState then skip the
        // Evoke refresh.
        outState.putParcelable(KEY_EVOKE, getBiz()?.evoke)
        super.onSaveInstanceState(outState)
        // Set after super so the flag turns true only once the state has been written.
        activeProtectionState = true
    }

    /**
     * 检查BizBO的Evoke.子类可以进一步过滤业务
     */
    open fun checkBizEvokeBO(biz: BizNode?): Boolean {
        return true
    }

    /**
     * Looks the node up on each call, so the result follows the current streamId and bizCode and
     * can be null.
     */
    fun getBiz(): BizNode? {
        return findBizNode(bizCode, streamId)
    }

    fun getBizStream(): BizStream? {
        return MetaData.instance.findStream(streamId)
    }

    internal fun setOnHandleBizResultListener(listener: BizResultListener?) {
        handleBizResultListener = listener
    }

    override fun handleFailure(failure: Failure?) {
        // The loading dialog is hidden even when failure is null; in that case nothing else
        // happens.
        handlerLoading(false)
        failure ?: return
        failureHandler.handleFailure(failure)
        renderFailure(failure)
    }

    /**
     * Null leaves the dialog as it is. Off the main thread, pending uiHandler posts are dropped
     * first, so only the latest request reaches the UI; for example, a show followed by a hide
     * from a worker thread leaves only the hide queued.
     */
    open fun handlerLoading(showLoading: Boolean?) {
        showLoading?.let {
            if (it) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    LoadingDialogHelper.showLoadingDialog(this)
                } else {
                    uiHandler.removeCallbacksAndMessages(null)
                    uiHandler.post { LoadingDialogHelper.showLoadingDialog(this) }
                }
            } else {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    LoadingDialogHelper.hideLoadingDialog(this)
                } else {
                    uiHandler.removeCallbacksAndMessages(null)
                    uiHandler.post { LoadingDialogHelper.hideLoadingDialog(this) }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every attached fragment gets the result, whichever one started the request.
        supportFragmentManager.fragments.forEach {// 将结果贯穿到fragment
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending loading-dialog posts so none of them run on a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null)
        LoadingDialogHelper.onDestroyActivity(this)
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面销毁")
        handleBizResultListener = null
        wePayAPI.cancelAll()
        cancelToast()
        // Cancels all coroutines launched in this scope.
        if (job.isActive) {
            job.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面暂停")
    }

    override fun onResume() {
        super.onResume()
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面恢复")
    }

    override fun onStart() {
        super.onStart()
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面启动")
    }

    override fun onStop() {
        super.onStop()
        UserBehaviorTrackService.point(null, "${javaClass.simpleName}:页面停止")
    }

    open fun orientation(): Boolean = true

    @CallSuper
    override fun renderFailure(failure: Failure) {
        failureHandler.renderFailure(failure)
        showToast(failure.cause)
    }

    /**
     * An extension that can only be called inside UI subclasses; ADD sets FLAG_SECURE on the
     * window, and any other value clears it.
     */
    fun Window.setSecureFlag(type: SecureType) {
        // 设置当前窗口防录屏
        if (type === SecureType.ADD) {
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    enum class SecureType {
        ADD, DELETE
    }
}

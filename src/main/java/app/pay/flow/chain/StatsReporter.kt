/*
 * Delivers the outcome of a business flow to result listeners. Listeners are held as soft
 * references in a synchronized list. addListener and removeListener rebuild that list under the
 * write lock, while both dispatch methods run under the read lock. Each delivery calls
 * onEvokeResult and then the callback matching the AuthType on the main thread. When called from
 * another thread, it posts a ResultRunnable instead. Only dispatchResult also logs a tracking
 * point, writes a debug log and may show a debug toast.
 */
package app.pay.flow.chain

import android.os.Handler
import android.os.Looper
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.tracker.UserBehaviorTrackService
import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

internal object StatsReporter {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The fair lock grants waiting readers and writers roughly in arrival order, so a listener
     * change queued behind dispatches is not starved.
     */
    private val listenerLock = ReentrantReadWriteLock(true)
    /**
     * Soft references let a listener that nothing else holds be reclaimed. Cleared entries are
     * skipped on dispatch and dropped on the next add or remove.
     */
    private val listeners = Collections.synchronizedList(arrayListOf<Reference<OnEvokeResultListener>>())
    fun dispatchResult(source: AuthType?, status: Status, cause: String) {
        // A null source delivers nothing: no tracking point, log, toast or callback.
        if (source != null) {
            listenerLock.read {
                UserBehaviorTrackService.point(source.name, "业务执行回调", mutableMapOf("status" to status), null, mutableMapOf("cause" to cause))
                DebugLogUtils.d("triggerOnEvokeResult -> source = $source, status = $status, cause = $cause")
                // The toast shows only when the debugToast setting is on, and the cause is
                // appended only if it is not blank.
                if (FenretixConstants.EnvironmentSettings.debugToast.isEnabled()) {
                    if (cause.isNotBlank()) {
                        FenretixContextHelper.getContext().showToast("${source.label}, ${status.name}, cause:$cause")
                    } else {
                        FenretixContextHelper.getContext().showToast("${source.label}, ${status.name}")
                    }
                }
                // Iterates a copy, newest registration first. For example, after adding A and then
                // B, B is called before A.
                listeners.toList().asReversed().forEach {
                    // A listener that has been reclaimed is skipped.
                    val listener = it?.get() ?: return@forEach
                    // From a thread other than main, each listener gets its own posted
                    // ResultRunnable. That runnable runs after this method has returned and
                    // released the read lock.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        listener.onEvokeResult(source, status, cause)
                        when (source) {
                            AuthType.VERIFY_CERT -> listener.onVerifyCertResult(status, cause)
                            AuthType.FIRSTSET_PASSWORD -> listener.onFirstPasswordResult(status, cause)
                            AuthType.ACCESS_SAFETY -> listener.onAccessSafetyResult(status, cause)
                            AuthType.ACCESS_SAFETY_OPEN_FACE -> listener.onAccessSafetyOpenFaceResult(status, cause)
                            AuthType.ACCESS_CARDlIST -> listener.onAccessCardListResult(status, cause)
                            AuthType.ACCESS_OWN_PAYCODE -> listener.onAccessOwnPaycodeResult(status, cause)
                            AuthType.RECHARGE -> listener.onRechargeResult(status, cause)
                            AuthType.TRANSFER -> listener.onTransferResult(status, cause)
                            AuthType.WITHHOLDING -> listener.onWithholdingResult(status, cause)
                            AuthType.REDPACKET -> listener.onRedPacketResult(status, cause)
                            AuthType.ONLINEPAY -> listener.onOnlinePayResult(status, cause)
                            AuthType.VALUE_ADDED -> listener.onValueAddedResult(status, cause)
                            AuthType.VALIDATE_PASSWORD -> listener.onValidatePasswordResult(status, cause)
                            AuthType.APP_PAY -> listener.onAppPayResult(status, cause)
                            AuthType.MANUAL_CHECK_CER -> listener.onManualCheckCerResult(status, cause)
                            AuthType.AUTO_CHECK_CER -> listener.onAutoCheckCerResult(status, cause)
                            AuthType.AUTH_PERSON -> listener.onAuthPersonResult(status, cause)
                        }
                    } else {
                        mainHandler.post(ResultRunnable(listener, source, status, cause))
                    }
                }
            }
        }
    }
    /**
     * Delivers like dispatchResult, but to one given listener, whether registered or not. It skips
     * tracking, logging and the toast. A null listener or source does nothing.
     */
    fun dispatchResultToListener(listener: OnEvokeResultListener?, source: AuthType?, status: Status, cause: String) {
        if (listener != null && source != null) {
            listenerLock.read {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    listener.onEvokeResult(source, status, cause)
                    when (source) {
                        AuthType.VERIFY_CERT -> listener.onVerifyCertResult(status, cause)
                        AuthType.FIRSTSET_PASSWORD -> listener.onFirstPasswordResult(status, cause)
                        AuthType.ACCESS_SAFETY -> listener.onAccessSafetyResult(status, cause)
                        AuthType.ACCESS_SAFETY_OPEN_FACE -> listener.onAccessSafetyOpenFaceResult(status, cause)
                        AuthType.ACCESS_CARDlIST -> listener.onAccessCardListResult(status, cause)
                        AuthType.ACCESS_OWN_PAYCODE -> listener.onAccessOwnPaycodeResult(status, cause)
                        AuthType.RECHARGE -> listener.onRechargeResult(status, cause)
                        AuthType.TRANSFER -> listener.onTransferResult(status, cause)
                        AuthType.WITHHOLDING -> listener.onWithholdingResult(status, cause)
                        AuthType.REDPACKET -> listener.onRedPacketResult(status, cause)
                        AuthType.ONLINEPAY -> listener.onOnlinePayResult(status, cause)
                        AuthType.VALUE_ADDED -> listener.onValueAddedResult(status, cause)
                        AuthType.VALIDATE_PASSWORD -> listener.onValidatePasswordResult(status, cause)
                        AuthType.APP_PAY -> listener.onAppPayResult(status, cause)
                        AuthType.MANUAL_CHECK_CER -> listener.onManualCheckCerResult(status, cause)
                        AuthType.AUTO_CHECK_CER -> listener.onAutoCheckCerResult(status, cause)
                        AuthType.AUTH_PERSON -> listener.onAuthPersonResult(status, cause)
                    }
                } else {
                    mainHandler.post(ResultRunnable(listener, source, status, cause))
                }
            }
        }
    }
    fun addListener(listener: OnEvokeResultListener) {
        // Example: with [A, B, cleared], addListener(A) gives [B, A]. A listener is therefore held
        // at most once and moves to the end, which makes it first in dispatchResult.
        listenerLock.write {
            // keep only live references to other listeners
            listeners.filter {
                // Keeps only entries whose referent is still alive and is not the listener being
                // added.
                it?.get().let { it != null && it != listener }
            }.let {
                // clear and addAll run under the write lock, so no dispatch can copy the list
                // while it is half rebuilt.
                listeners.run {
                    clear()
                    addAll(it)
                    add(SoftReference(listener))
                }
            }
            DebugLogUtils.d("addOnEvokeResultListener -> ${listeners.size}")
        }
    }
    fun removeListener(listener: OnEvokeResultListener) {
        // This is the same rebuild as addListener, without re-adding. Removing a listener that was
        // never registered only drops cleared entries.
        listenerLock.write {
            // keep only live references to other listeners
            listeners.filter {
                it?.get().let { it != null && it != listener }
            }.let {
                listeners.run {
                    clear()
                    addAll(it)
                }
            }
            DebugLogUtils.d("removeOnEvokeResultListener -> ${listeners.size}")
        }
    }
}

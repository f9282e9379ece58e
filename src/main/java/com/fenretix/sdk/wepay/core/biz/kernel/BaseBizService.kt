/*
 * Holds what every flow step shares: its processor, node and stream id, a main-thread handler for
 * opening pages, and a one-shot callback to the processor. start links the node and the activity
 * listeners to the service. resultHandler unlinks both and hands the outcome to the biz thread, so
 * a step whose callback was never set ends without telling anyone.
 */
package com.fenretix.sdk.wepay.core.biz.kernel

import android.app.Activity
import android.os.Handler
import android.os.Looper
import app.pay.flow.chain.ActivityListener
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizProcessor
import app.pay.flow.chain.BizResultListener
import app.pay.flow.chain.toFenretixBizCode
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import java.lang.ref.WeakReference

/**
 * A step of a flow. The processor creates it for the node's code, hands itself over with
 * [accept], sets the callback and calls [start]; the service opens its page (or does its work) and
 * reports how the step ended through [resultHandler], which the page reaches as its
 * [BizResultListener].
 */
abstract class BaseBizService : ActivityListener, BizResultListener {

    /**
     * Taken from the runtime class, so each subclass reports under its own code.
     */
    val bizEventType: FenretixBizCode = javaClass.toFenretixBizCode()

    val mainHandler = Handler(Looper.getMainLooper())

    var processor: BizProcessor? = null
        private set

    var node: BizNode? = null
        private set

    /** The id of the stream the step belongs to. */
    var streamId = -1
        private set

    private var serviceCallback: ((HandlerType, Failure) -> Boolean)? = null

    fun setServiceCallback(callback: (HandlerType, Failure) -> Boolean) {
        serviceCallback = callback
    }

    open fun accept(processor: BizProcessor) {
        this.processor = processor
    }

    open fun start(streamId: Int, biz: BizNode) {
        this.streamId = streamId
        node = biz
        // Weak, so the node does not keep the service reachable after the step.
        biz.listenerRef = WeakReference(this)
        FenretixContextHelper.registerActivityListener(this)
    }

    override fun onTopActivity(activity: Activity) {}

    override fun onBizResult(type: HandlerType, failure: Failure) = resultHandler(type, failure)

    /**
     * Ends the step. The flow goes on on the biz thread, since it may wait for pages to close.
     */
    fun resultHandler(type: HandlerType, failure: Failure) {
        FenretixContextHelper.removeActivityListener(this)
        node?.listenerRef = null
        // Clearing the callback before posting makes it one-shot: a later call returns here, so
        // only the first outcome reaches the processor.
        val callback = serviceCallback ?: return
        serviceCallback = null
        FenretixContextHelper.bizHandler().post { callback(type, failure) }
    }
}

/*
 * A node of a doubly linked chain of flow steps; callers link next and prev themselves, and the
 * chain's ends read as BizStream.NULL_NODE.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.stream.BizStream
import java.lang.ref.WeakReference

/**
 * One step of a flow: its code, what it was evoked with, and its neighbours in the chain.
 */
class BizNode @JvmOverloads constructor(
    val bizCode: FenretixBizCode,
    var evoke: Evoke,
    var next: BizNode? = null,
    var prev: BizNode? = null
) {
    /** Added to the chain by the dispatcher rather than asked for by the host. */
    var inserted = false

    /** Its pages stay open when the flow ends. */
    var keepPage = false

    var hideNode: BizNode? = null

    /** The service that runs this step, for pages recreated by the system. */
    var listenerRef: WeakReference<BizResultListener>? = null

    /**
     * A step whose code lists no page classes runs without a page.
     */
    val isPage: Boolean
        get() = bizCode.pageClasses.isNotEmpty()

    /**
     * Returns the shared NULL_NODE rather than null at the end of the chain, so callers can walk
     * it without null checks.
     */
    fun nextNode(): BizNode = next ?: BizStream.NULL_NODE

    fun prev(): BizNode = prev ?: BizStream.NULL_NODE

    /**
     * Prints only the code, leaving out evoke and the neighbours.
     */
    override fun toString() = "BizNode($bizCode)"
}

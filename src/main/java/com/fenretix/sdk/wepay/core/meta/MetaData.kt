/*
 * Shared registry of running flows. Streams are cached by integer id and reached through
 * findStream. A stream parked by savePendingStream is keyed by its hashCode and handed out once by
 * findPrevious. tokenHashes, a plain HashMap, maps a used token to its stream's hash and is read
 * under [lock]'s read lock.
 */
package com.fenretix.sdk.wepay.core.meta

import app.pay.flow.chain.BizNode
import com.fenretix.sdk.wepay.core.stream.BizStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read

/**
 * The running flows, by id (the stream's hash), and the tokens they have used.
 */
object MetaData {

    @JvmStatic
    val instance: MetaData
        get() = this

    @JvmField
    val lock = ReentrantReadWriteLock()

    /** Token -> hash of the stream that used it. */
    @JvmField
    val tokenHashes = HashMap<String, Int>()

    @JvmField
    val bizStreamCache = ConcurrentHashMap<Int, BizStream>()

    private val pendingStreams = ConcurrentHashMap<Int, PendingStream>()

    /** A stream parked while another flow (the certificate) runs first. */
    class PendingStream(val previousStream: BizStream)

    fun getStreamMap(): Map<Int, BizStream> = bizStreamCache

    fun findStream(streamId: Int): BizStream? = bizStreamCache[streamId]

    fun isTokenUnused(token: String) = lock.read { !tokenHashes.containsKey(token) }

    fun updateEvoke(streamId: Int, node: BizNode?, evoke: Evoke) {
        findStream(streamId)?.updateEvoke(node, evoke)
    }

    fun savePendingStream(stream: BizStream) {
        // Saving the same stream again replaces the earlier entry; findPrevious removes the entry,
        // so it is returned only once.
        pendingStreams[stream.hashCode()] = PendingStream(stream)
    }

    /** The stream parked for [stream], else [stream] itself: the flow whose pages close when it ends. */
    fun findPrevious(stream: BizStream): PendingStream? = pendingStreams.remove(stream.hashCode()) ?: PendingStream(stream)

}

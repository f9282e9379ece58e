/*
 * Models a flow as a doubly linked list of BizNodes starting at [root] and ended by null or the
 * shared NULL_NODE sentinel. Every query walks the chain again with nodes(), so the links are the
 * only state. append and merge relink nodes in place; merge inserts another stream's new steps
 * before the fixed origin node or at the end. A cursor, side nodes and the last merged stream are
 * tracked beside the chain.
 */
package com.fenretix.sdk.wepay.core.stream

import android.os.Handler
import android.os.Looper
import app.pay.flow.chain.BizNode
import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode

/**
 * A flow: a chain of [BizNode]s from [root]. The node it was created for is its origin; nodes the
 * dispatcher inserts go before it.
 */
open class BizStream(root: BizNode) {

    companion object {
        /** The node that stands for "no node". */
        @JvmField
        val NULL_NODE = BizNode(FenretixBizCode.UNKNOWN, Evoke())

        @JvmField
        val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun isValid(node: BizNode?) = node != null && node !== NULL_NODE
    }

    var root: BizNode = root

    /**
     * Stays the node the stream was built with, even after merge makes another node the root.
     */
    private val origin: BizNode = root

    val originCode: FenretixBizCode = root.bizCode

    private var cursor: BizNode = root

    private var tail: BizStream = this

    /** A node to run again once this flow has ended. */
    var pendingNode: BizNode = NULL_NODE

    /** Where the flow resumes when it has run past its last node. */
    var rootNode: BizNode = NULL_NODE

    /** Set when the flow runs backwards through its pages. */
    var isBackFlow = false

    /** A node kept beside the chain, found by code like the chain's own. */
    var tempNode: BizNode? = null

    /** The payment node kept beside the chain. */
    var payNode: BizNode? = null

    /** Links the nodes of a stream built outside its constructor. */
    open fun link() {}

    open fun release() {}

    fun head() = root

    fun firstNode() = root

    fun current() = cursor

    fun rewind(): BizStream {
        cursor = root
        return this
    }

    fun nodes(): List<BizNode> {
        val list = ArrayList<BizNode>()
        var node: BizNode? = root
        // The contains check stops the walk at a node seen before, so a cycle in the links cannot
        // loop forever.
        while (isValid(node) && !list.contains(node)) {
            list.add(node!!)
            node = node.next
        }
        return list
    }

    /**
     * With an invalid root the list is empty and last() throws NoSuchElementException.
     */
    fun lastNode(): BizNode = nodes().last()

    /** The stream merged last, or this one. */
    fun tailStream() = tail

    /**
     * Empty when node is not in the chain.
     */
    fun nodesFrom(node: BizNode): List<BizNode> = nodes().let { all ->
        all.indexOf(node).let { if (it < 0) emptyList() else all.subList(it, all.size) }
    }

    fun find(code: FenretixBizCode): BizNode = nodes().firstOrNull { it.bizCode == code } ?: NULL_NODE

    /**
     * Marks the current node in brackets, e.g. A -> [B] -> C.
     */
    fun chainString(current: BizNode) = nodes().joinToString(" -> ") { if (it === current) "[${it.bizCode}]" else it.bizCode.name }

    /** Moves [node] to the end of the chain. */
    fun append(node: BizNode): BizStream {
        unlink(node)
        // An emptied chain takes the node as its new root.
        if (!isValid(root)) {
            root = node
        } else {
            val last = lastNode()
            last.next = node
            node.prev = last
        }
        return this
    }

    /**
     * Links [stream]'s nodes into this chain: before the origin node when [beforeOrigin], else at
     * the end. A step already in the chain is not added twice.
     */
    fun merge(stream: BizStream, beforeOrigin: Boolean): BizStream {
        stream.link()
        // Steps are matched by bizCode, not identity, so a merged node whose code is already
        // present is dropped.
        val codes = nodes().map { it.bizCode }
        val added = stream.nodes().filterNot { codes.contains(it.bizCode) }
        if (added.isEmpty()) return this
        added.zipWithNext { a, b -> a.next = b; b.prev = a }
        val first = added.first().apply { prev = null }
        val last = added.last().apply { next = null }
        // Example: chain A(origin) -> B merged with C -> A before the origin. The second A is
        // dropped and A has no prev, so root becomes C and the chain reads C -> A -> B.
        val at = if (beforeOrigin && nodes().contains(origin)) origin else null
        if (at == null) {
            val end = lastNode()
            end.next = first
            first.prev = end
        } else {
            val before = at.prev
            if (before != null && nodes().contains(before)) before.next = first else root = first
            first.prev = before
            last.next = at
            at.prev = last
        }
        // Set only when something was added, because of the early return above.
        tail = stream
        return this
    }

    private fun unlink(node: BizNode) {
        if (!nodes().contains(node)) {
            node.next = null
            node.prev = null
            return
        }
        val before = node.prev
        val after = node.next
        // Removing the root makes its successor, or NULL_NODE, the new root.
        if (node === root) root = after ?: NULL_NODE else before?.next = after
        if (after != null && after.prev === node) after.prev = before
        node.next = null
        node.prev = null
    }

    /** Gives [node], and every node that shares its evoke, the new [evoke]. */
    fun updateEvoke(node: BizNode?, evoke: Evoke) {
        node ?: return
        // The old evoke is captured first because nodes are matched to it by identity before
        // node's own evoke is replaced.
        val old = node.evoke
        nodes().filter { it.evoke === old }.forEach { it.evoke = evoke }
        node.evoke = evoke
    }
}

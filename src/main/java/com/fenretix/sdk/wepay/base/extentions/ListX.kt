/*
 * Null-tolerant map and flatMap over any Iterable. Both return a new ArrayList and never the input
 * itself.
 */
package com.fenretix.sdk.wepay.base.extentions

/**
 * List helpers that take a null list as an empty one.
 */
object ListX {

    /**
     * The results of [transform] on each element, in order; an empty list for a null [list].
     */
    @JvmStatic
    fun <T, R> map(list: Iterable<T>?, transform: (T) -> R): List<R> {
        if (list == null) return emptyList()
        // Presizes to the size when it is known, e.g. 5 slots for a 5-element list. A plain
        // Iterable starts at 10 and grows as needed.
        val result = ArrayList<R>(if (list is Collection<*>) list.size else 10)
        for (item in list) {
            result.add(transform(item))
        }
        return result
    }

    /**
     * All elements of the lists [transform] gives for each element, in order; an empty list for a
     * null [list].
     */
    @JvmStatic
    fun <T, R> flatMap(list: Iterable<T>?, transform: (T) -> Iterable<R>): List<R> {
        if (list == null) return emptyList()
        val result = ArrayList<R>()
        for (item in list) {
            // Each inner result is appended whole, so [[1,2],[],[3]] gives [1,2,3]. A null
            // returned by a Java transform makes addAll throw.
            result.addAll(transform(item))
        }
        return result
    }
}

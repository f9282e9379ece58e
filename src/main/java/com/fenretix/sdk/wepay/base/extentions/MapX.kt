/*
 * Builds fresh LinkedHashMaps for tracking data. toMap(String) parses one entry, toMap(pairs)
 * starts from an empty map, and append copies a base map and then applies the pairs in order.
 * Because pairs apply in order, a later pair wins and a null value deletes its key.
 */
package com.fenretix.sdk.wepay.base.extentions

import android.util.Pair

/**
 * Builds the small maps that go with tracking points. Entries keep their insertion order; a null
 * value leaves its key out.
 */
object MapX {

    /**
     * A map of one entry from "key:value", split at the first ':' (the value may hold more). A
     * string without ':' becomes a key with an empty value.
     */
    @JvmStatic
    fun toMap(entry: String): MutableMap<String, Any> {
        // Example: "page:card:list" gives the key "page" with the value "card:list", and ":x"
        // gives the empty key with the value "x".
        val index = entry.indexOf(':')
        val map = LinkedHashMap<String, Any>()
        if (index < 0) {
            // The whole string becomes the key, even when it is empty.
            map[entry] = ""
        } else {
            map[entry.substring(0, index)] = entry.substring(index + 1)
        }
        return map
    }

    @JvmStatic
    fun toMap(vararg pairs: Pair<String, out Any?>): MutableMap<String, Any> {
        return append(emptyMap(), *pairs)
    }

    /**
     * A new map with the entries of [map] and then [pairs]; a pair replaces an entry with the same
     * key. [map] itself is not changed.
     */
    @JvmStatic
    fun append(map: Map<String, Any>?, vararg pairs: Pair<String, out Any?>): MutableMap<String, Any> {
        val result = LinkedHashMap<String, Any>()
        if (map != null) result.putAll(map)
        for (pair in pairs) {
            val value = pair.second
            // Since pairs apply in order, ("a",1) then ("a",null) leaves no "a". A null pair also
            // removes a key copied from map.
            if (value != null) result[pair.first] = value else result.remove(pair.first)
        }
        return result
    }
}

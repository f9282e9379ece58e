/*
 * Hashes a string with the platform's SHA-256 digest and renders the 32 digest bytes as hex.
 */
package com.fenretix.sdk.wepay.utlis

import java.security.MessageDigest

object SHA256Utils {

    /**
     * SHA-256 of the UTF-8 bytes of [str], as 64 lower-case hex digits. Used for request and
     * response signatures and for the names of the key store files.
     */
    @JvmStatic
    fun getSHA256StrJava(str: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(str.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives ff. Byte 10
            // gives a, which gets a leading zero to become 0a, so every byte yields exactly two
            // digits.
            val hex = Integer.toHexString(0xFF and b.toInt())
            if (hex.length < 2) sb.append('0')
            sb.append(hex)
        }
        return sb.toString()
    }
}

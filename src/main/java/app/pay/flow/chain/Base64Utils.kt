/*
 * Thin wrappers over android.util.Base64 for byte arrays, static for Java callers.
 */
package app.pay.flow.chain

import android.util.Base64

/**
 * Base64 with the standard alphabet. [encode] writes no line breaks; [decode] skips line breaks
 * and blanks.
 */
object Base64Utils {

    /**
     * NO_WRAP keeps the output free of newline characters.
     */
    @JvmStatic
    fun encode(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)

    /** Throws IllegalArgumentException for text that is not Base64. */
    @JvmStatic
    fun decode(data: String): ByteArray = Base64.decode(data, Base64.DEFAULT)
}

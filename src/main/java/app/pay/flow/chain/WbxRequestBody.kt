/*
 * Holds the single media type these bodies use, parsed once. @JvmField exposes it to Java as a
 * plain static field.
 */
package app.pay.flow.chain

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType

/**
 * The body of an encrypted request (SignedRequestInterceptor): the Base64 ciphertext of the
 * signed JSON, as text.
 */
object WbxRequestBody {

    @JvmField
    val CONTENT_TYPE: MediaType = "text/plain; charset=utf-8".toMediaType()
}

package app.pay.flow.chain

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A request body of [byteCount] bytes of [content], from [offset] on.
 */
class ByteArrayRequestBody(
    val mediaType: MediaType?,
    val byteCount: Int,
    val content: ByteArray,
    val offset: Int
) : RequestBody() {
    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun contentLength(): Long {
        return byteCount.toLong()
    }

    override fun writeTo(sink: BufferedSink) {
        sink.write(content, offset, byteCount)
    }
}

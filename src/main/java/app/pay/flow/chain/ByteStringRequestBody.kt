/*
 * Sends a fixed ByteString as an OkHttp request body and reports its exact size as the content
 * length, so the length is known before writing.
 */
package app.pay.flow.chain

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.ByteString

class ByteStringRequestBody(val mediaType: MediaType?, val content: ByteString) : RequestBody() {
    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun contentLength(): Long {
        return content.size.toLong()
    }

    override fun writeTo(sink: BufferedSink) {
        sink.write(content)
    }
}

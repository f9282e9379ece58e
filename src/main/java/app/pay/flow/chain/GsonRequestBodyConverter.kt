/*
 * Turns Retrofit call arguments into request bodies carrying a vendor JSON media type. A String
 * value is sent URL-encoded; any other value is written by the Gson TypeAdapter as UTF-8 JSON and
 * wrapped in a ByteStringRequestBody.
 */
package app.pay.flow.chain

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import retrofit2.Converter
import java.io.OutputStreamWriter
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class GsonRequestBodyConverter<T>(val gson: Gson, val adapter: TypeAdapter<T>) : Converter<T, RequestBody> {
    companion object {
        val CONTENT_TYPE: MediaType? = "application/vnd.fenretix-v1.0+json".toMediaTypeOrNull()
        val UTF8: Charset = Charset.forName("UTF-8")
    }

    override fun convert(value: T): RequestBody {
        if (value is String) {
            // URLEncoder applies form encoding, so "a b&c" becomes "a+b%26c".
            val payload = URLEncoder.encode(value, "UTF-8")
            var mediaType = CONTENT_TYPE
            var charset: Charset? = StandardCharsets.UTF_8
            // Fall back to UTF-8 when the media type declares no charset
            if (mediaType != null) {
                charset = mediaType.charset()
                // CONTENT_TYPE has no charset parameter, so this branch runs and the bytes are
                // encoded as UTF-8.
                if (charset == null) {
                    charset = StandardCharsets.UTF_8
                    mediaType = mediaType.toString().toMediaTypeOrNull()
                }
            }
            val content = payload.toByteArray(charset!!)
            return content.toRequestBody(mediaType, 0, content.size)
        } else {
            val buffer = Buffer()
            val writer = OutputStreamWriter(buffer.outputStream(), UTF8)
            val gsonWriter = gson.newJsonWriter(writer)
            adapter.write(gsonWriter, value)
            // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; reading the
            // buffer before that could miss the written tail.
            gsonWriter.close()
            return ByteStringRequestBody(CONTENT_TYPE!!, buffer.readByteString())
        }
    }
}

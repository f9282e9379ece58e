/*
 * Retrofit converter factory that accepts every type. Both methods look up the Gson TypeAdapter
 * for the declared type and pass it, with the shared Gson instance, to the matching converter.
 */
package app.pay.flow.chain

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Hands Retrofit's bodies to GsonRequestBodyConverter (requests) and ResponseBodyConverter
 * (answers), both with the adapter Gson has for the declared type.
 */
class WbxConverterFactory(private val gson: Gson = Gson()) : Converter.Factory() {

    /**
     * Neither method ever returns null, so Retrofit picks this factory for every body and ignores
     * any converter factory added after it.
     */
    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody> = GsonRequestBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> = ResponseBodyConverter(gson, gson.getAdapter(TypeToken.get(type)))
}

/*
 * Caches one WePayService together with the settings it was built from. Each read of service
 * gathers the current base URL and timeout, and reuses the cached service when they match. When
 * they differ it builds a new one and replaces the cache. The getter is synchronized, so two
 * threads cannot build at the same time or see a half-written pair. create keeps no state and can
 * be called directly with other settings.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.constant.FenretixConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Builds the WePayService: Retrofit on OkHttp, with SignedRequestInterceptor and
 * DecryptResponseInterceptor, against the base URL of the environment in
 * FenretixConstants.EnvironmentSettings and with the timeout of FenretixConstants.Http.
 * [service] is built again when either setting has changed since the last build.
 */
object WePayClient {

    /**
     * A data class, so == compares base URL and timeout by value, and that equality decides
     * whether the cache is reused.
     */
    private data class Settings(val baseUrl: String, val timeoutSeconds: Int)

    /**
     * Null until the first read of service, and written only inside the synchronized getter.
     */
    private var built: Pair<Settings, WePayService>? = null

    /**
     * The service for the current settings. Throws IllegalStateException when the environment has
     * no base URL (see FenretixConstants.Environment.baseUrl).
     */
    @JvmStatic
    val service: WePayService
        @Synchronized get() {
            // Reading baseUrl throws IllegalStateException here, before anything is cached, when
            // no URL is configured.
            val settings = Settings(
                FenretixConstants.EnvironmentSettings.environment.baseUrl,
                FenretixConstants.Http.timeoutSeconds
            )
            // Example: switching the environment from PRO to QA changes baseUrl, the pair no
            // longer matches, and a new service is built in place of the old one.
            built?.let { (builtWith, service) -> if (builtWith == settings) return service }
            return create(settings.baseUrl, settings.timeoutSeconds).also { built = settings to it }
        }

    @JvmStatic
    fun create(baseUrl: String, timeoutSeconds: Int): WePayService {
        // Interceptors run in the order they are added. SignedRequestInterceptor sees the outgoing
        // request first, and the response passes DecryptResponseInterceptor before it reaches
        // SignedRequestInterceptor.
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS)
            .addInterceptor(SignedRequestInterceptor())
            .addInterceptor(DecryptResponseInterceptor())
            .build()
        // Retrofit rejects a base URL whose path does not end with "/". Environment.baseUrl
        // guarantees the slash, but a URL passed straight to create must already have it.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(WbxConverterFactory())
            .build()
            .create(WePayService::class.java)
    }
}

/*
 * Holds the SDK's mutable process-wide settings as @Volatile fields, so a write on one thread is
 * seen by readers on others. They are the log flag, the chosen Environment with its base URL
 * lookup, the certificate directory and the HTTP timeout. The derived flags isOpen and debugToast
 * are recomputed on every read rather than stored, so they follow later changes. WePayClient reads
 * the base URL and the timeout each time it hands out its service.
 */
package com.fenretix.sdk.wepay.constant

import java.util.Locale

/**
 * Process-wide settings of the SDK. Hosts change them through WalletPay (setDebug, setEnvironment,
 * setCertificateDirectory) and WalletPayModule (setTimeoutSeconds).
 */
object FenretixConstants {

    /**
     * Whether debug logs (DebugLogUtils) are written. Off by default; WalletPay.setDebug turns it on.
     */
    @JvmStatic
    @Volatile
    var logEnabled: Boolean = false

    /**
     * The wallet server environments. Each base URL is a setting, not a fixed address: it is
     * [baseUrl] when set, else the system property `fenretix.baseUrl.<name>` (e.g.
     * `fenretix.baseUrl.dev`), else the system property `fenretix.baseUrl`. With none of them the
     * environment has no server and reading [baseUrl] throws IllegalStateException.
     */
    enum class Environment {
        /**
         * Constant names form the property suffix through name.lowercase, so QA reads
         * fenretix.baseUrl.qa.
         */
        DEV, QA, UAT, PRO;

        /**
         * State is per constant, and enum constants are singletons, so setting DEV.baseUrl affects
         * every reader in the process.
         */
        @Volatile
        private var configuredBaseUrl: String? = null

        /**
         * The server's base URL, always ending with "/" (Retrofit resolves the relative paths of
         * its calls against it). Assigning a blank value clears the setting.
         */
        var baseUrl: String
            get() {
                // The first non-blank source wins: the configured value, then
                // fenretix.baseUrl.<name>, then fenretix.baseUrl. configuredBaseUrl is never
                // blank, because the setter stores null instead.
                val url = configuredBaseUrl
                    ?: System.getProperty(PROPERTY_BASE_URL + "." + name.lowercase(Locale.ROOT))?.takeIf { it.isNotBlank() }
                    ?: System.getProperty(PROPERTY_BASE_URL)?.takeIf { it.isNotBlank() }
                    ?: throw IllegalStateException(
                        "No base URL for environment $name: set FenretixConstants.Environment.$name.baseUrl " +
                                "or the system property $PROPERTY_BASE_URL.${name.lowercase(Locale.ROOT)} / $PROPERTY_BASE_URL"
                    )
                // Example: " x/api " is trimmed to "x/api" and returned as "x/api/". A value that
                // already ends with "/" is returned as is.
                val trimmed = url.trim()
                return if (trimmed.endsWith("/")) trimmed else "$trimmed/"
            }
            set(value) {
                // Blank input stores null, so reads fall back to the system properties rather than
                // to an empty URL.
                configuredBaseUrl = value.trim().takeIf { it.isNotEmpty() }
            }

        companion object {
            const val PROPERTY_BASE_URL = "fenretix.baseUrl"
        }
    }

    object EnvironmentSettings {

        /**
         * The environment the SDK talks to; PRO unless the host sets another
         * (WalletPay.setEnvironment).
         */
        @JvmStatic
        @Volatile
        var environment: Environment = Environment.PRO

        /**
         * Where the host wants certificates kept (WalletPay.setCertificateDirectory); empty means
         * the SDK's own storage directory.
         */
        @JvmStatic
        @Volatile
        var certificateDirectory: String = ""

        /**
         * Whether the SDK runs against a test environment (anything but PRO); diagnostics such as
         * the evoke parameters are logged only then.
         */
        @JvmStatic
        fun isOpen(): Boolean = environment != Environment.PRO

        /**
         * Toasts of every flow result, for testers: shown in a test environment with logs on.
         */
        @JvmField
        val debugToast = Switch { isOpen() && logEnabled }
    }

    /** A flag whose state is worked out from other settings each time it is read. */
    class Switch(private val condition: () -> Boolean) {
        /**
         * Evaluates the condition on every call, so debugToast changes as soon as environment or
         * logEnabled does.
         */
        fun isEnabled(): Boolean = condition()
    }

    object Http {
        const val DEFAULT_TIMEOUT_SECONDS = 30

        /**
         * Connect, read and write timeout of the HTTP client, in seconds. A value below 1 is
         * ignored and the current one kept. The client reads it when it is built.
         */
        @JvmStatic
        @Volatile
        var timeoutSeconds: Int = DEFAULT_TIMEOUT_SECONDS
            set(value) {
                // Example: setting 0 or -5 keeps the previous value, e.g. 30, while setting 10
                // stores 10. WePayClient picks up a change on its next service read and rebuilds.
                if (value > 0) field = value
            }
    }
}

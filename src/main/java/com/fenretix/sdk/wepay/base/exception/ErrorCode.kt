/*
 * Enum of the server error codes the SDK tells apart, with of as the lookup from the raw string.
 * The constant names are the values on the wire, so renaming one breaks matching.
 */
package com.fenretix.sdk.wepay.base.exception

/**
 * The wallet server's error codes that the SDK acts on. The server sends the name as "code" in
 * its answer (ResponseBodyConverter); a code the SDK does not know is [UNKNOWN].
 *
 * The codes that ResponseBodyConverter lets through as a normal answer (EJ0000020, EJ0000120,
 * EJ0000121, EJ0000169, EJ0000302, EJ0000312, EJ0000410, EJ0000518) are results that the page
 * shows itself, with the answer's other fields (for example the count of wrong passwords);
 * EJ0000998 means the wallet's certificate is no longer valid and must be installed again.
 */
enum class ErrorCode {
    EJ0000020,
    EJ0000120,
    EJ0000121,
    EJ0000169,
    EJ0000302,
    EJ0000312,
    EJ0000410,
    EJ0000518,
    EJ0000998,
    UNKNOWN;

    companion object {
        /** The code with this name; [UNKNOWN] for null, blank or a name not listed here. */
        @JvmStatic
        fun of(code: String?): ErrorCode {
            // Trimming first means " EJ0000998 " still matches. Matching is case-sensitive, so
            // "ej0000998" gives UNKNOWN.
            val name = code?.trim()
            if (name.isNullOrEmpty()) return UNKNOWN
            // A linear scan over the constants. The string "UNKNOWN" returns UNKNOWN itself.
            return values().firstOrNull { it.name == name } ?: UNKNOWN
        }
    }
}

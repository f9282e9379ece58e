/*
 * Holds what both interceptors need: a public-key lookup per merchant, the sorted name=value text
 * that a signature covers, SHA256withRSA signing and the cleaning of header values. The key cache
 * lives in the companion, so every interceptor instance shares it.
 */
package com.fenretix.sdk.wepay.net.client

import app.pay.flow.chain.Base64Utils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Interceptor
import java.security.Signature
import java.util.concurrent.ConcurrentHashMap

/**
 * What the request and response interceptors share: the wallet server's public key of a
 * merchant, the canonical text that is signed, RSA signing and header-safe values.
 */
abstract class BaseWbxInterceptor : Interceptor {

    companion object {
        /**
         * System property with the wallet server's RSA public key for one merchant
         * ("fenretix.publicKey.<merchantId>") or, without a merchant suffix, for every merchant.
         * The key is X.509 SubjectPublicKeyInfo, DER in Base64 (PEM armour is accepted).
         */
        const val PROPERTY_PUBLIC_KEY = "fenretix.publicKey"

        /** Fields that are never part of the signed text. */
        private val UNSIGNED_FIELDS = setOf("hmac", "isEncryption")

        /**
         * Maps merchant id to key text. getPublicKey fills it lazily and nothing clears it, so a
         * property changed after the first lookup is not seen for that merchant.
         */
        private val publicKeys = ConcurrentHashMap<String, String>()
    }

    /**
     * The wallet server's public key for [merchantId] (Base64), or "" when none is configured:
     * then requests go out and answers come in without signature or encryption.
     */
    fun getPublicKey(merchantId: String): String {
        publicKeys[merchantId]?.let { return it }
        // The merchant-specific property wins and the global one is the fallback; blank values
        // count as absent. With neither set, the method returns "" before caching anything, so the
        // properties are read again on the next call.
        val key = (System.getProperty("$PROPERTY_PUBLIC_KEY.$merchantId")?.takeIf { merchantId.isNotBlank() && it.isNotBlank() }
            ?: System.getProperty(PROPERTY_PUBLIC_KEY)?.takeIf { it.isNotBlank() })
            ?.trim()
            ?: return ""
        // A blank merchant id is never cached, so lookups without a merchant always read the
        // global property again.
        if (merchantId.isNotBlank()) {
            publicKeys[merchantId] = key
        }
        return key
    }

    /**
     * The text that is signed for [json]: its members except "hmac", "isEncryption" and JSON
     * nulls, sorted by name (String order), as name=value joined by "&". A string, number or
     * boolean gives its JSON text without quotes (numbers as written); an object or array gives
     * its compact JSON text as it stands.
     * For example {"b":"x","a":1,"c":{"d":true},"e":null} gives a=1&b=x&c={"d":true}.
     */
    fun buildOrderString(json: JsonObject): String {
        // Sorting uses String.compareTo, that is UTF-16 code units, so upper case comes first:
        // keys "a" and "B" give B=...&a=....
        return json.entrySet()
            .filter { (name, value) -> name !in UNSIGNED_FIELDS && !value.isJsonNull }
            .sortedBy { it.key }
            .joinToString("&") { (name, value) -> "$name=${orderValue(value)}" }
    }

    /**
     * asString drops the quotes of a string primitive; nested objects and arrays keep Gson's
     * compact text, member order included.
     */
    private fun orderValue(value: JsonElement): String =
        if (value.isJsonPrimitive) value.asJsonPrimitive.asString else value.toString()

    /**
     * SHA256withRSA signature of [data] with [privateKey] (PKCS#8, Base64), in Base64; "" when
     * the key cannot be used.
     */
    fun signBytes(data: ByteArray, privateKey: String): String {
        // Any failure, such as bad Base64 or an unusable key, is logged and becomes "", so callers
        // see an empty signature rather than an exception.
        return try {
            val signature = Signature.getInstance("SHA256withRSA")
            signature.initSign(CryptLib.privateKey(privateKey))
            signature.update(data)
            Base64Utils.encode(signature.sign())
        } catch (e: Exception) {
            PLogUtil.e("signBytes failed: ${e.javaClass.simpleName}: ${e.message}")
            ""
        }
    }

    /** [value] without line breaks or surrounding blanks, as a header value must be. */
    fun encodeHeader(value: String): String = value.replace("\r", "").replace("\n", "").trim()
}

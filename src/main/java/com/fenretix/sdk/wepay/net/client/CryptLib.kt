/*
 * AES and RSA helpers over the JCA. encrypt throws when given a bad mode or key, while decrypt
 * returns null on every failure. AES keys from getAesRandomKey are used as text, and their UTF-8
 * bytes become the raw key. RSA keys are parsed from Base64 or PEM by publicKey and privateKey,
 * which the interceptor's signing also uses.
 */
package com.fenretix.sdk.wepay.net.client

import app.pay.flow.chain.Base64Utils
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's ciphers (in place of the native library the SDK shipped with). Texts are UTF-8,
 * ciphertexts and keys are Base64 (standard alphabet, no line breaks; PEM armour and line breaks
 * are accepted on input).
 *
 * - mode [MODE_AES] (1): AES/GCM/NoPadding, 128-bit tag. The key is the UTF-8 bytes of the key
 *   text (16, 24 or 32 bytes; [getAesRandomKey] gives 16). The ciphertext is
 *   Base64(12-byte IV || ciphertext || tag), with a fresh random IV each time.
 * - mode [MODE_RSA] (2): RSA/ECB/PKCS1Padding. [encrypt] takes a public key (X.509
 *   SubjectPublicKeyInfo, DER, Base64), [decrypt] a private key (PKCS#8, DER, Base64).
 */
object CryptLib {

    /**
     * These are the only mode values: any other number makes encrypt throw and decrypt return
     * null.
     */
    const val MODE_AES = 1
    const val MODE_RSA = 2

    private const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    /**
     * A 12-byte IV plus a 128-bit tag makes an empty plaintext encrypt to 28 bytes. Each extra
     * plaintext byte adds one byte, since GCM does not pad.
     */
    private const val IV_LENGTH = 12
    private const val TAG_BITS = 128
    private const val AES_KEY_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

    private val random = SecureRandom()

    /** A new AES key: 16 random letters and digits (128 bits as UTF-8). */
    @JvmStatic
    fun getAesRandomKey(): String {
        val sb = StringBuilder(16)
        // Sixteen draws from a 62-letter alphabet give about 95 bits of randomness in a key 16
        // bytes long.
        repeat(16) { sb.append(AES_KEY_ALPHABET[random.nextInt(AES_KEY_ALPHABET.length)]) }
        return sb.toString()
    }

    /**
     * Encrypts the text [data] with [key] in [mode] and returns the ciphertext in Base64.
     * Throws IllegalArgumentException for an unknown mode and a GeneralSecurityException for a
     * key that cannot be used.
     */
    @JvmStatic
    fun encrypt(key: String, data: String, mode: Int): String {
        val plain = data.toByteArray(StandardCharsets.UTF_8)
        return when (mode) {
            MODE_AES -> {
                // A fresh IV per call is required, because reusing an IV with the same GCM key
                // breaks both secrecy and the tag.
                val iv = ByteArray(IV_LENGTH).also { random.nextBytes(it) }
                val cipher = Cipher.getInstance(AES_TRANSFORMATION)
                cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), GCMParameterSpec(TAG_BITS, iv))
                // The IV comes first, then the ciphertext with the tag that doFinal appends;
                // decrypt reads the same layout back.
                encodeBase64(iv + cipher.doFinal(plain))
            }
            MODE_RSA -> {
                val cipher = Cipher.getInstance(RSA_TRANSFORMATION)
                cipher.init(Cipher.ENCRYPT_MODE, publicKey(key))
                // PKCS#1 v1.5 limits the plaintext to the modulus length minus 11 bytes, for
                // example 245 bytes for a 2048-bit key. Longer UTF-8 text makes doFinal throw.
                encodeBase64(cipher.doFinal(plain))
            }
            else -> throw IllegalArgumentException("Unknown cipher mode $mode")
        }
    }

    /**
     * Decrypts the Base64 ciphertext [data] with [key] in [mode]; null when it cannot be
     * decrypted (wrong key, damaged or forged data, unknown mode).
     */
    @JvmStatic
    fun decrypt(key: String, data: String, mode: Int): String? {
        return try {
            val bytes = Base64Utils.decode(data)
            val plain = when (mode) {
                MODE_AES -> {
                    // Nothing fits after the IV. Lengths from 13 to 27 reach doFinal, fail the tag
                    // check and also end in null.
                    if (bytes.size <= IV_LENGTH) return null
                    val cipher = Cipher.getInstance(AES_TRANSFORMATION)
                    // The IV is read in place from the first 12 bytes and doFinal gets the rest,
                    // so the array is not copied.
                    cipher.init(Cipher.DECRYPT_MODE, aesKey(key), GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH))
                    cipher.doFinal(bytes, IV_LENGTH, bytes.size - IV_LENGTH)
                }
                MODE_RSA -> {
                    val cipher = Cipher.getInstance(RSA_TRANSFORMATION)
                    cipher.init(Cipher.DECRYPT_MODE, privateKey(key))
                    cipher.doFinal(bytes)
                }
                else -> return null
            }
            String(plain, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            DebugLogUtils.e("decrypt (mode $mode) failed: ${e.javaClass.simpleName}: ${e.message}")
            null
        }
    }

    @JvmStatic
    fun encodeBase64(bytes: ByteArray): String = Base64Utils.encode(bytes)

    /** The RSA public key in [key] (X.509, Base64 or PEM). */
    internal fun publicKey(key: String): PublicKey =
        KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64Utils.decode(stripPem(key))))

    /** The RSA private key in [key] (PKCS#8, Base64 or PEM). */
    internal fun privateKey(key: String): PrivateKey =
        KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64Utils.decode(stripPem(key))))

    /**
     * Key length is checked at cipher init: the key must be 16, 24 or 32 UTF-8 bytes, else
     * InvalidKeyException. A non-ASCII character counts as two or more bytes.
     */
    private fun aesKey(key: String) = SecretKeySpec(key.toByteArray(StandardCharsets.UTF_8), "AES")

    /**
     * Lines starting with ----- are dropped and the rest are trimmed and joined. So "-----BEGIN
     * PUBLIC KEY-----\nMIIB\nAQAB\n-----END PUBLIC KEY-----" becomes "MIIBAQAB".
     */
    private fun stripPem(key: String): String =
        key.lineSequence().filterNot { it.trim().startsWith("-----") }.joinToString("") { it.trim() }
}

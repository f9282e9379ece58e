// Part of the stand-in for the wallet server (see WalletServer.kt), not the real one.
package com.fenretix.stub.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.util.Base64
import java.util.Date
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** The server side of the SDK's wire protocol: keys, ciphers, signed text and certificates. */
internal object ServerCrypto {

    private val random = SecureRandom()

    fun rsaKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun unb64(text: String): ByteArray = Base64.getMimeDecoder().decode(text)

    fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    fun sha256Hex(text: String) = hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))

    fun md5Hex(text: String) = hex(MessageDigest.getInstance("MD5").digest(text.toByteArray()))

    /** 16 random letters and digits, as the SDK makes its AES keys. */
    fun aesKey(): String = (1..16).map { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(62)] }
        .joinToString("")

    fun rsaEncrypt(key: PublicKey, text: String): String =
        b64(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, key) }.doFinal(text.toByteArray()))

    fun rsaDecrypt(key: PrivateKey, data: String): String =
        String(Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, key) }.doFinal(unb64(data)))

    /** Base64(12-byte IV || AES/GCM ciphertext with its 128-bit tag). */
    fun aesEncrypt(key: String, text: String): String {
        val iv = ByteArray(12).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), GCMParameterSpec(128, iv))
        return b64(iv + cipher.doFinal(text.toByteArray()))
    }

    fun aesDecrypt(key: String, data: String): String {
        val bytes = unb64(data)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }

    /** Members but hmac, isEncryption and nulls, sorted by name, as name=value joined by "&". */
    fun orderString(json: JsonObject): String = json.entrySet()
        .filter { (name, value) -> name != "hmac" && name != "isEncryption" && !value.isJsonNull }
        .sortedBy { it.key }
        .joinToString("&") { (name, value) -> "$name=${text(value)}" }

    private fun text(value: JsonElement) = if (value.isJsonPrimitive) value.asString else value.toString()

    fun sign(key: PrivateKey, text: String): String =
        b64(Signature.getInstance("SHA256withRSA").apply { initSign(key); update(text.toByteArray()) }.sign())

    fun verify(key: PublicKey, text: String, signature: String): Boolean = try {
        Signature.getInstance("SHA256withRSA").run { initVerify(key); update(text.toByteArray()); verify(unb64(signature)) }
    } catch (e: Exception) {
        false
    }

    /** A PKCS#12 file holding [keys] with a certificate for [subject] that [issuer] signed. */
    fun pkcs12(keys: KeyPair, issuer: KeyPair, subject: String, password: String): ByteArray {
        val now = Date()
        val cert = JcaX509CertificateConverter().getCertificate(
            JcaX509v3CertificateBuilder(
                X500Name("CN=wallet-server"), BigInteger.valueOf(random.nextLong() and Long.MAX_VALUE), now,
                Date(now.time + 365L * 24 * 3600 * 1000), X500Name("CN=$subject"), keys.public
            ).build(JcaContentSignerBuilder("SHA256withRSA").build(issuer.private))
        )
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        store.setKeyEntry("wallet", keys.private, password.toCharArray(), arrayOf(cert))
        return ByteArrayOutputStream().also { store.store(it, password.toCharArray()) }.toByteArray()
    }
}

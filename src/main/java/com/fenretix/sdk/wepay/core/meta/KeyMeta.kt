/*
 * Keeps the state of the evoked flow (wallet, merchant, request ids) and caches each wallet's
 * private key in a concurrent map that is filled on demand from the key file the superclass reads.
 * Lookups go through loadPrivateKey, which returns a cached non-blank key or reads one and stores
 * it. validateKeyFile rereads the file and updates or drops the cached entry to match. Imports and
 * deletions run under [lock] and drop the cached key first, so a key from a replaced or removed
 * certificate is not returned afterwards. reset forgets the flow but keeps the keys, and clear
 * does the reverse.
 */
package com.fenretix.sdk.wepay.core.meta

import android.os.Build
import app.pay.flow.chain.ApiServices
import app.pay.flow.chain.SdkConfig
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The evoked wallet (its id, merchant, flow and request) and the private keys of the wallets
 * whose certificate is installed on this device. The key of a wallet is read from its key file
 * (Key) the first time it is needed and kept until [clear] or the wallet's key is removed.
 */
object KeyMeta : Key() {

    /**
     * Exposed as a static field so Java callers reach the object as KeyMeta.instance.
     */
    @JvmField
    val instance: KeyMeta = this

    /** Held while a key file is written or removed. */
    @JvmField
    val lock = Any()

    /** Private keys (PKCS#8, Base64) by wallet id. */
    private val privateKeys = ConcurrentHashMap<String, String>()

    /** 钱包ID of the evoked flow */
    @Volatile
    var walletId: String = ""

    /** 商户编号 of the evoked flow */
    @Volatile
    var merchantId: String = ""

    /**
     * Set back to UNKNOWN by [reset].
     */
    @Volatile
    var authType: FenretixBizCode = FenretixBizCode.UNKNOWN

    /** 业务流水id of the evoked flow, sent with each request */
    @Volatile
    var requestId: String = ""

    /** The SDK's version, sent with each request. */
    val version: String
        get() = (ApiServices.services[SdkConfig::class.java] as SdkConfig).getVersion()

    /** Whether the device looks rooted (test-keys build or an su binary), sent with each request. */
    val isRoot: Boolean by lazy {
        // A null Build.TAGS compares as not true, so then only the file checks decide; any stops
        // at the first path that exists, and lazy runs the checks once per process.
        Build.TAGS?.contains("test-keys") == true ||
                listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/su/bin/su")
                    .any { File(it).exists() }
    }

    /** The private key of the evoked wallet, "" when no certificate is installed for it. */
    val privateKey: String
        get() = loadPrivateKey(walletId) ?: ""

    /** The wallet id checked when the host names none (WalletPay.existsPrivateKeyCerFile). */
    fun currentRequireId(): String = walletId

    /** The device number sent with each request; the key files' password is derived from it. */
    fun getDeviceMachineId(): String = androidId

    /** Whether the private key of [walletId] is held in memory. */
    fun hasPrivateKey(walletId: String): Boolean = walletId.isNotBlank() && !privateKeys[walletId].isNullOrBlank()

    /** Whether a certificate with a readable private key is installed for [walletId]. */
    fun isKeyPairExists(walletId: String): Boolean = hasPrivateKey(walletId) || validateKeyFile(walletId)

    /**
     * Reads the key file of [walletId] again: true when it holds a private key, which is then
     * kept; false (and the kept key dropped) when it is missing or cannot be read.
     */
    fun validateKeyFile(walletId: String): Boolean {
        // A missing file also drops any cached key, so hasPrivateKey turns false for this wallet.
        if (!keyFileExists(walletId)) {
            privateKeys.remove(walletId)
            return false
        }
        // Reads the file even when a key is cached, so a replaced or unreadable file is noticed
        // here rather than answered from memory.
        return when (val key = fetchPrivateKey(walletId)) {
            is Either.Right -> {
                privateKeys[walletId] = key.b
                true
            }
            is Either.Left -> {
                privateKeys.remove(walletId)
                false
            }
        }
    }

    /**
     * Reads the private key of the evoked wallet from its key file, keeps it and hands it to
     * [block]; [block] is not called when there is none.
     */
    fun fetchPrivateKey(block: (String) -> Unit) {
        // Goes through the cache, so a key read here is kept for later calls.
        loadPrivateKey(walletId)?.let(block)
    }

    /** Removes the certificate of [walletId] from the device and from memory. */
    fun removeKey(walletId: String): Map<String, Any?> = deleteKeyFile(walletId)

    /**
     * Removes the certificate of [walletId] (WalletPay.deleteCert) and tells how it went:
     * delResult (Boolean, the file was deleted), cerFile (String, its path), existCer (Boolean,
     * a file is still there).
     */
    fun deleteCert(walletId: String): Map<String, Any> =
        removeKey(walletId).mapValues { (_, value) -> value ?: "" }

    /** Installs the certificate and keeps its private key in place of any older one. */
    override fun importPrivateKey(walletId: String, pfx: String): Either<Failure, String> = synchronized(lock) {
        // Dropped before the import, so a failed import leaves no key in memory instead of the
        // older one.
        privateKeys.remove(walletId)
        super.importPrivateKey(walletId, pfx).also { if (it is Either.Right) privateKeys[walletId] = it.b }
    }

    /**
     * Drops the cached key before the superclass removes the file, under the same lock as imports,
     * and passes the superclass's result map through unchanged.
     */
    override fun deleteKeyFile(walletId: String): Map<String, Any?> = synchronized(lock) {
        privateKeys.remove(walletId)
        super.deleteKeyFile(walletId)
    }

    /** Forgets the evoked wallet; the kept keys stay (see [clear]). */
    fun reset() {
        // Only the flow fields are cleared; a later flow for the same wallet reuses the cached
        // key.
        walletId = ""
        merchantId = ""
        authType = FenretixBizCode.UNKNOWN
        requestId = ""
    }

    /** Drops the private keys kept in memory; they are read from the key files again when needed. */
    fun clear() {
        privateKeys.clear()
    }

    /**
     * Returns null for a blank id without touching files; a failed read is not cached, so the next
     * call tries the file again.
     */
    private fun loadPrivateKey(walletId: String): String? {
        if (walletId.isBlank()) return null
        // A blank cached value counts as absent and is read again.
        privateKeys[walletId]?.takeIf { it.isNotBlank() }?.let { return it }
        return when (val key = fetchPrivateKey(walletId)) {
            is Either.Right -> key.b.also { privateKeys[walletId] = it }
            is Either.Left -> null
        }
    }
}

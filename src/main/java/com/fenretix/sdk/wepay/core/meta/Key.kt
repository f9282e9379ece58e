/*
 * Stores a wallet's PFX keystore as a file on the device and reads its private key back as Base64.
 * importPrivateKey creates the file through createKeyFile, writes the decoded PFX into it, then
 * reads it back with readPrivateKey. fetchPrivateKey reads the same file again later. Both the
 * file name and the keystore password come from androidId, so the file opens only under the same
 * id. All instances share the one PKCS12 KeyStore in the companion, which is reloaded on every
 * read.
 */
package com.fenretix.sdk.wepay.core.meta

import android.provider.Settings
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.constant.FenretixConstants
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.installer.WbxStorageType
import com.fenretix.sdk.wepay.net.client.CryptLib
import com.fenretix.sdk.wepay.utlis.FileUtils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import java.io.File
import java.io.FileInputStream
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import app.pay.flow.chain.Base64Utils

abstract class Key {
    /**
     * Resolved once per instance, on the first use of androidId rather than at construction.
     */
    private val androidIdLazy = lazy<String> {
        // A device without ANDROID_ID (an emulator, a test) gets an id of its own installation
        Settings.Secure.getString(FenretixContextHelper.getContext().contentResolver, Settings.Secure.ANDROID_ID)
            ?.takeIf { it.isNotBlank() } ?: installationId()
    }
    /**
     * Set after one failed create-and-clear attempt, so createKeyFile recurses at most once; any
     * later successful create clears it again.
     */
    private val resetAttempted = AtomicBoolean(false)

    companion object {
        // A single PKCS12 instance for all Key objects; each readPrivateKey call loads it anew and
        // replaces whatever the previous file held.
        private val keyStore = KeyStore.getInstance("PKCS12")
    }

    /**
     * Saves the PFX for the wallet and returns its private key, Base64 encoded.
     */
    open fun importPrivateKey(walletId: String, pfx: String): Either<Failure, String> = synchronized(KeyMeta.lock) {
        val keyFile = createKeyFile(walletId)
        if (!keyFile.exists()) {
            return@synchronized Either.Left(
                Failure.CreatePrivateKeyFileError()
            )
        }
        // The PFX arrives Base64 encoded, and its raw bytes go into the file just created.
        val savedFile = FileUtils.saveFile(keyFile.path, Base64Utils.decode(pfx))
        if (savedFile == null || !savedFile.exists()) {
            return@synchronized Either.Left(
                Failure.SavePrivateKeyPathError()
            )
        }
        // Reading the file back checks that it parses with the device-bound password; an empty
        // result means it did not.
        val privateKeyEncoded = readPrivateKey(keyFile.path)
        if (privateKeyEncoded.isBlank()) {
            return@synchronized Either.Left(
                Failure.FetchPrivateKeyError()
            )
        }
        return@synchronized Either.Right(privateKeyEncoded)
    }

    fun createKeyFile(walletId: String): File {
        val keyFile = getKeyFile(walletId)
        if (!keyFile.exists()) {
            try {
                keyFile.createNewFile()
                resetAttempted.set(false)
            } catch (ex: Exception) {
                // Retry once after clearing the stored preferences
                if (resetAttempted.getAndSet(true)) {
                    // A second failure is only logged, and the file returned then does not exist,
                    // which importPrivateKey reports as CreatePrivateKeyFileError.
                    PLogUtil.e(ex.message)
                } else {
                    PLogUtil.w("Clear the storage directory and try again")
                    FenretixContextHelper.instance.getPreferences().edit().clear().apply()
                    // The flag is now true, so another exception in this call takes the logging
                    // branch and the recursion stops.
                    return createKeyFile(walletId)
                }
            }
        }
        return keyFile
    }

    fun readPrivateKey(pfxPath: String): String {
        val privateKeyEncoded: String
        try {
            val inputFile = FileInputStream(pfxPath)
            inputFile.use {
                // Keystore password: hex MD5 of a device-bound string
                val keyStorePasswdStr = "5upay-webox-wallet_$androidId"
                val digest = MessageDigest.getInstance("MD5")
                digest.update(keyStorePasswdStr.toByteArray())
                val byteBuffer = digest.digest()
                val pwd = StringBuffer()
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character password; masking with 0xFF keeps negative bytes positive, so -1
                // gives ff and 10 gives a, padded to 0a.
                for (b in byteBuffer) {
                    var hex = Integer.toHexString(0xFF and b.toInt())
                    if (hex.length < 2) {
                        hex = "0$hex"
                    }
                    pwd.append(hex)
                }
                val hexPassword = pwd.toString().toCharArray()
                // load replaces the contents of the shared keystore; a wrong password or a corrupt
                // file throws and ends in the catch below.
                keyStore.load(it, hexPassword)
                // Only the first alias is used; with none, the empty alias yields a null key, the
                // cast to PrivateKey throws, and the catch returns an empty string.
                val alias = keyStore.aliases().run {
                    if (hasMoreElements()) nextElement() else ""
                }
                val privateKey =
                    keyStore.getKey(alias, hexPassword) as PrivateKey
                privateKeyEncoded = CryptLib.encodeBase64(privateKey.encoded)
            }
        } catch (ex: Exception) {
            // Every failure collapses to an empty string, which both callers turn into
            // FetchPrivateKeyError.
            ex.printStackTrace()
            return ""
        }
        return privateKeyEncoded
    }

    val androidId: String get() = androidIdLazy.value

    /**
     * A blank id gives false without touching the file system.
     */
    fun keyFileExists(walletId: String) = walletId.isNotBlank() && getKeyFile(walletId).exists()

    /**
     * Delete the certificate.
     */
    open fun deleteKeyFile(walletId: String): Map<String, Any?> {
        val keyFile = getKeyFile(walletId)
        return mutableMapOf<String, Any?>().apply {
            // delete runs before exists, so existCer shows the state after deletion, which is
            // false when delete succeeded.
            this["delResult"] = keyFile.delete()
            this["cerFile"] = keyFile.path
            this["existCer"] = keyFile.exists()
        }
    }

    /**
     * Return a private key resolved from the PFX file.
     */
    fun fetchPrivateKey(walletId: String): Either<Failure, String> = run {
        val pfxFile = getKeyFile(walletId)
        // A missing file maps to SavePrivateKeyPathError and an unreadable one to
        // FetchPrivateKeyError.
        if (pfxFile.exists()) {
            val privateKeyEncoded = readPrivateKey(pfxFile.path)
            if (privateKeyEncoded.isNotBlank()) {
                return@run Either.Right(privateKeyEncoded)
            }
            return@run Either.Left(
                Failure.FetchPrivateKeyError()
            )
        } else {
            return@run Either.Left(
                Failure.SavePrivateKeyPathError()
            )
        }
    }

    fun getKeyFile(walletId: String): File {
        // The directory name is built from the wallet id and the file name from androidId, so one
        // device keeps one file per wallet.
        val pathAppendix = ".keyStore/" + SHA256Utils.getSHA256StrJava("pay_sdk") +
            SHA256Utils.getSHA256StrJava("wallet_${walletId}_sdk")
        val docPathDir = File(certificateRoot(), pathAppendix)
        // Directories are created only for a non-blank id, but a blank id still gets a path back.
        if (walletId.isNotBlank()) {
            docPathDir.mkdirs()
        }
        val pfxName = SHA256Utils.getSHA256StrJava("5upay_${androidId}sdk")
        return File(docPathDir, pfxName)
    }

    /**
     * Where the key files are kept: the host's certificate directory
     * (WalletPay.setCertificateDirectory) when set, else the SDK's documents folder.
     */
    private fun certificateRoot(): File =
        FenretixConstants.EnvironmentSettings.certificateDirectory.takeIf { it.isNotBlank() }?.let { File(it) }
            ?: FenretixContextHelper.getStorageDir(WbxStorageType.DIRECTORY_DOCUMENTS)

    /** A random id made once for this installation and kept in the app's files. */
    private fun installationId(): String {
        val file = File(FenretixContextHelper.getContext().filesDir, "fenretix_installation_id")
        val saved = try {
            if (file.exists()) file.readText().trim() else ""
        } catch (ex: Exception) {
            ""
        }
        // A stored non-blank id is reused; a read error counts as no id, so a new one is made and
        // written in its place.
        if (saved.isNotBlank()) return saved
        // A random UUID with its dashes removed, 32 hex characters.
        val id = UUID.randomUUID().toString().replace("-", "")
        FileUtils.saveFile(file.path, id)
        return id
    }
}

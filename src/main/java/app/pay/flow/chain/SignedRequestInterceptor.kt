/*
 * Signs and encrypts outgoing JSON requests when a public key exists for the merchant. It adds
 * identity headers and body fields, then takes a SHA-256 digest of an ordered string built from
 * the body. If the body asks for it, that digest is signed with the wallet's private key. The body
 * is then AES-encrypted under a fresh random key, and that key is RSA-encrypted with the public
 * key and sent in the encryptKey header. A request tag records whether the wallet's key signed it.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.net.client.BaseWbxInterceptor
import com.fenretix.sdk.wepay.net.client.CryptLib
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.tracker.UserBehaviorTrackService
import com.google.gson.JsonParser
import java.nio.charset.Charset
import java.security.KeyException
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class SignedRequestInterceptor : BaseWbxInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val publicKey = getPublicKey(KeyMeta.merchantId)
        // Without a merchant public key the request goes out untouched, with no headers, fields,
        // hmac or encryption.
        if (publicKey.isBlank()) return chain.proceed(chain.request())
        val request = chain.request()
        val builder = request.newBuilder()
        builder.run {
            addHeader("merchantId", KeyMeta.merchantId)
            addHeader("walletId", KeyMeta.walletId)
            addHeader("deviceNo", KeyMeta.getDeviceMachineId())
            addHeader("requestId", KeyMeta.requestId)
            addHeader("Accept-Language", "zh_CN")
        }
        val buffer = Buffer()
        request.body?.writeTo(buffer)
        val charset = Charset.defaultCharset()
        // The body is read with the platform default charset and must parse as a JSON object,
        // because asJsonObject throws otherwise.
        val json = JsonParser().parse(buffer.readString(charset))
        json.asJsonObject.apply {
            addProperty("walletId", KeyMeta.walletId)
            addProperty("deviceNo", KeyMeta.getDeviceMachineId())
            addProperty("merchantId", KeyMeta.merchantId)
            addProperty("version", KeyMeta.version)
            addProperty("isRoot", KeyMeta.isRoot)
            val downloadStore = get("isDownloadStore")
            // When isDownloadStore is true, the original request is sent as it came in. The
            // headers and fields added here are not used, and nothing is signed or encrypted.
            if (downloadStore != null && downloadStore.asBoolean) {
                remove("isDownloadStore")
                return chain.proceed(request)
            }
        }
        DebugLogUtils.d("requestBody: $json")
        // 数据加密和签名
        val orderStr = buildOrderString(json.asJsonObject)
        DebugLogUtils.d("req orderString: $orderStr")
        // A missing isEncryption counts as false, which skips signing and keeps the plain SHA-256
        // digest as hmac.
        val isEncryption = json.asJsonObject.get("isEncryption")?.asBoolean ?: false
        // The private-key callback replaces the digest with the signature.
        var hmac = SHA256Utils.getSHA256StrJava(orderStr)
        // 如果不需要加密 则跳过
        if (isEncryption) {
            // With a stored key the digest bytes are signed at once. Otherwise fetchPrivateKey is
            // asked for a key, and its callback overwrites hmac.
            if (KeyMeta.hasPrivateKey(KeyMeta.walletId)) {
                // 存储了RSA私钥
                hmac = signBytes(hmac.toByteArray(charset), KeyMeta.privateKey)
            } else {
                // 获取私钥
                KeyMeta.fetchPrivateKey { privateKey ->
                    hmac = signBytes(hmac.toByteArray(charset), privateKey)
                }
            }
        }
        // 加签失败
        if (isEncryption && orderStr.isNotBlank() && hmac.isBlank()) {
            // This counts as a signing failure only when signing was asked for, there is something
            // to sign, and the result is blank. The request is then sent with terminateOperation:
            // 1 and its original body, without hmac or encryption.
            val e = KeyException("openssl错误, 使用`KeyFactory`无法通过`RSA`方式读取 私钥")
            UserBehaviorTrackService.point(
                    "",
                    "openssl错误",
                    null,
                    null,
                    mutableMapOf(
                            "walletId" to KeyMeta.walletId,
                            "merchantId" to KeyMeta.merchantId,
                            "throwable" to e
                    )
            )
            e.printStackTrace()
            builder.addHeader("terminateOperation", "1")
        } else {
            json.asJsonObject.remove("isEncryption")
            json.asJsonObject.addProperty("hmac", hmac)
            // Whether the wallet's key signed it: then DecryptResponseInterceptor takes only a
            // signed answer.
            builder.tag(IsEncryption::class.java, IsEncryption(isEncryption && KeyMeta.hasPrivateKey(KeyMeta.walletId)))
            // A new AES key is made for each request and encrypts the whole JSON, hmac included.
            // Only that key, not the body, goes through RSA.
            val key = CryptLib.getAesRandomKey()
            val encryptJson = CryptLib.encrypt(key, json.toString(), CryptLib.MODE_AES) // encrypt the message
            val encryptKey = CryptLib.encrypt(publicKey, key, CryptLib.MODE_RSA) // encrypt the random key
            // header replaces any existing encryptKey value, unlike the addHeader calls above. The
            // body is swapped for the ciphertext with WbxRequestBody's content type, and the
            // original method is kept.
            builder.header("encryptKey", encodeHeader(encryptKey))
            builder.method(request.method, RequestBody.create(WbxRequestBody.CONTENT_TYPE, encryptJson))
        }

        return chain.proceed(builder.build())
    }
}

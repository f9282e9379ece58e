/*
 * Checks each network response and, when it belongs to the current merchant and wallet, decrypts
 * and verifies it before callers see it. The encryptKey header holds an AES key wrapped with RSA:
 * the private key in KeyMeta unwraps it, the AES key opens the body's data field, and the hmac
 * inside must verify with the merchant's RSA public key. Terminated answers, error pages and
 * answers with no public key pass through untouched and are only tracked. Decryption and signature
 * failures yield a replacement JSON body instead of an exception.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.extentions.empty
import com.fenretix.sdk.wepay.base.extentions.isNonNull
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.net.client.BaseWbxInterceptor
import com.fenretix.sdk.wepay.net.client.CryptLib
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.fenretix.sdk.wepay.utlis.SHA256Utils
import com.fenretix.tracker.UserBehaviorTrackService
import com.google.gson.JsonParser
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import java.nio.charset.Charset
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

class DecryptResponseInterceptor : BaseWbxInterceptor() {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Missing headers read as empty strings, so the comparisons with KeyMeta below never see
        // null.
        val merchantId = response.header("merchantId", String.empty())?:String.empty()
        val walletId = response.header("walletId", String.empty())?:String.empty()
        val terminateOperation = response.header("terminateOperation", String.empty())?:String.empty()
        // Only the exact value "1" stops processing; the answer is tracked and returned as the
        // server sent it.
        if ("1" == terminateOperation) {
            UserBehaviorTrackService.point(
                String.empty(),
                "响应报文被终止继续执行",
                null,
                null,
                mutableMapOf(
                    "url" to response.request.url,
                    "method" to response.request.method,
                    "merchantId" to merchantId,
                    "walletId" to walletId,
                    "terminateOperation" to terminateOperation,
                ))
            return response
        }
        val urlSegments = response.request.url.pathSegments
        // Both segments must be present, as in /x/error/page; a path that holds only "error" still
        // goes on to decryption.
        if (urlSegments.contains("error") && urlSegments.contains("page")) {
            val errorMsg = String.format("<-- http %d message: %s", response.code, "error page")
            PLogUtil.e(errorMsg)
            UserBehaviorTrackService.point(
                String.empty(),
                "响应报文出现路经错误",
                null,
                null,
                mutableMapOf(
                    "url" to response.request.url,
                    "method" to response.request.method,
                    "merchantId" to merchantId,
                    "walletId" to walletId,
                    "pathSegments" to urlSegments,
                ))
            return response
        }
        // The key is looked up with the merchant id stored in KeyMeta, not the one in the response
        // header.
        val publicKey = getPublicKey(KeyMeta.merchantId)
        if (publicKey.isBlank()) {
            UserBehaviorTrackService.point(
                String.empty(),
                "响应报文出现公钥空指针错误",
                null,
                null,
                mutableMapOf(
                    "url" to response.request.url,
                    "method" to response.request.method,
                    "merchantId" to merchantId,
                    "walletId" to walletId,
                    "publicKey" to publicKey,
                ))
            return response
        }
        val privateKey = KeyMeta.privateKey
        // A request that the wallet's key signed (SignedRequestInterceptor) takes only an answer
        // encrypted and signed for this merchant and wallet.
        val signed = response.request.tag(IsEncryption::class.java)?.isEncryption == true
        // A blank private key, or a header pair that differs from KeyMeta, means the body cannot
        // be opened here; answers to unsigned requests then come back raw.
        if (privateKey.isBlank() || merchantId != KeyMeta.merchantId || walletId != KeyMeta.walletId) {
            return if (signed) unverified(response) else response
        }
        val header = response.header("encryptKey", String.empty())
        // At most 1048576 bytes (1 MiB) are copied without consuming the network body, and a
        // longer body is cut at that size.
        val buffer = response.peekBody(1048576L)
        if (header.isNullOrBlank() || !buffer.isNonNull()) {
            return if (signed) unverified(response) else response
        }
        // The answer goes on with a body made from the peeked copy: the network's is released.
        response.close()
        try {
            val body = JsonParser().parse(buffer.string()).asJsonObject
            // The RSA step unwraps the AES key from the encryptKey header; a null or blank result
            // clears KeyMeta and answers with code EJ0000998 instead of the server's body.
            val decryptAesKey = CryptLib.decrypt(privateKey, header, CryptLib.MODE_RSA)
            if (decryptAesKey.isNullOrBlank()) {
                val errorMsg = response.request.url.toString() + " -> AES decryption failed， Native method returns 'null'."
                PLogUtil.e(errorMsg)
                UserBehaviorTrackService.point(
                    String.empty(),
                    "响应报文出现AES-Key空指针错误",
                    null,
                    null,
                    mutableMapOf(
                        "url" to response.request.url,
                        "method" to response.request.method,
                        "merchantId" to merchantId,
                        "walletId" to walletId,
                        "decryptAesKey" to (decryptAesKey?:String.empty()),
                    ))
                KeyMeta.walletId = walletId
                KeyMeta.clear()
                return response.newBuilder()
                    .body(ResponseBody.create(buffer.contentType(), "{\"status\": \"EJ0000998\", \"code\": \"EJ0000998\", \"cause\":\"需要重新更新证书\"}"))
                    .build()
            }

            val encryptData = body.get("data")?.asString ?: ""
            // A missing data field or a null decryption becomes an empty string, which does not
            // parse into a JSON object and so ends in the catch block.
            val decryptOriginalData = CryptLib.decrypt(decryptAesKey, encryptData, CryptLib.MODE_AES) ?: ""
            //验签校验
            val originalBody = JsonParser().parse(decryptOriginalData).asJsonObject
            val signatureB64 = originalBody.get("hmac")?.asString ?: ""
            // An answer without an hmac field is refused rather than passed on unchecked.
            if (signatureB64.isBlank()) {
                return unverified(response)
            }
            if (signatureB64.isNotBlank()) {
                // hmac is removed first because the signature covers only the other fields;
                // leaving it in would change the ordered string and fail the check.
                originalBody.remove("hmac")
                val bodyOrderString = buildOrderString(originalBody)
                DebugLogUtils.d("resp orderString: $bodyOrderString")
                // The signature is over the bytes of the SHA-256 text of the ordered string, which
                // SHA256withRSA hashes once more, so the signer must use the same two-step digest
                // and charset.
                val sha256StrJava = SHA256Utils.getSHA256StrJava(bodyOrderString).toByteArray(Charset.defaultCharset())
                // The public key text is Base64 of an X.509 SubjectPublicKeyInfo structure;
                // malformed text throws and lands in the catch block.
                val publicKeyObject = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64Utils.decode(publicKey)))
                val signature = Signature.getInstance("SHA256withRSA")
                signature.initVerify(publicKeyObject)
                signature.update(sha256StrJava)
                //验签
                if (!signature.verify(Base64Utils.decode(signatureB64))) {
                    DebugLogUtils.d("decryptBody = $originalBody")
                    DebugLogUtils.d("bodyOrderString = $bodyOrderString")
                    return unverified(response)
                }
            }
            // On success the decrypted JSON replaces the encrypted envelope and keeps the content
            // type of the peeked body.
            return response.newBuilder()
                .body(ResponseBody.create(buffer.contentType(), decryptOriginalData))
                .build()
        } catch (e: Exception) {
            // Any parse, key or signature exception is tracked and turned into a FAILED body with
            // code -1 rather than thrown to the caller.
            e.printStackTrace()
            UserBehaviorTrackService.point(
                String.empty(),
                "响应报文出现加密数据解析错误",
                null,
                null,
                mutableMapOf(
                    "url" to response.request.url,
                    "method" to response.request.method,
                    "merchantId" to merchantId,
                    "walletId" to walletId,
                    "throwable" to (e.message?:String.empty()),
                ))
            // An answer that came encrypted but cannot be read is not the server's answer.
            return response.newBuilder()
                .body(ResponseBody.create(buffer.contentType(), "{\"status\":\"FAILED\", \"error\": \"响应报文解密失败\", \"code\":\"-1\"}"))
                .build()
        }
    }

    /** Closes [response] and refuses it: an answer whose signature is missing or does not verify. */
    private fun unverified(response: Response): Response = response.use {
        // The refusal keeps the status, headers and request of the original answer; only the body
        // is swapped, with the original body's content type.
        PLogUtil.e("响应报文签名验证失败")
        it.newBuilder()
            .body(ResponseBody.create(it.body?.contentType(), "{\"status\":\"FAILED\", \"error\": \"响应报文签名验证失败\", \"code\":\"-1\"}"))
            .build()
    }
}

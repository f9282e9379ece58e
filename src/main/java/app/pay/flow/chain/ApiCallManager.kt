/*
 * Guards wallet-service requests behind checks on the stored KeyMeta values and keeps the Retrofit
 * calls it issues so they can be cancelled together. request checks the keys first and only then
 * hands the service to the caller's lambda. queryPersonAuthStatus builds its call inside that
 * lambda, records it and runs it through APIHandler, and cancelAll cancels each recorded call not
 * yet cancelled.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.net.client.APIHandler
import retrofit2.Call

class ApiCallManager {
    /**
     * Public because the inline queryPersonAuthStatus adds to it, and a public inline function
     * cannot reach private members.
     */
    val activeCalls = mutableListOf<Call<*>>()
    val apiHandler = APIHandler

    fun <T> request(
            allowBlankPrivateKey: Boolean,
            function: (WePayService) -> Either<Failure, T>
    ): Either<Failure, T> {
        KeyMeta.run {
            return when {
                // Checks run in order and the first match wins: with every field blank and
                // allowBlankPrivateKey false the result is NotFoundPrivateKeyError, with it true
                // it is NotFoundWalletIdError.
                privateKey.isBlank() && !allowBlankPrivateKey -> Either.Left(Failure.NotFoundPrivateKeyError())
                walletId.isBlank() -> Either.Left(Failure.NotFoundWalletIdError())
                merchantId.isBlank() -> Either.Left(Failure.NotFoundMerchantIdError())
                else -> function(FenretixContextHelper.sWePayService)
            }
        }
    }

    /**
     * 查询身份信息认证状态
     */
    inline fun <reified T> queryPersonAuthStatus(param: IsEncryption = IsEncryption()): Either<Failure, T> {
        return request(false) { service ->
            @Suppress("UNCHECKED_CAST")
            apiHandler.request(service.queryPersonAuthStatus(param).also { activeCalls.add(it) }) as Either<Failure, T>
        }
    }

    fun cancelAll() {
        activeCalls.forEach {
            if (!it.isCanceled) {
                it.cancel()
            }
        }
    }
}

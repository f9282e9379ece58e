package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.meta.CheckPaycodeType
import com.fenretix.sdk.wepay.core.meta.Evoke

/**
 * Fields authType through isDirectTriggerService come from the argument. checkPaycodeType and
 * paycodeIndex are always reset to UNKNOWN and -1, never copied.
 */
fun Evoke.copyEvoke(evoke: Evoke): Evoke {
    return copy(
        authType = evoke.authType,
        walletId = evoke.walletId,
        token = evoke.token,
        merchantId = evoke.merchantId,
        payAuthType = evoke.payAuthType,
        bizPlus = evoke.bizPlus,
        certStatus = evoke.certStatus,
        isOpenServiceAuthPage = evoke.isOpenServiceAuthPage,
        isAddCardListener = evoke.isAddCardListener,
        isDirectTriggerService = evoke.isDirectTriggerService,
        checkPaycodeType = CheckPaycodeType.UNKNOWN,
        paycodeIndex = -1
    )
}

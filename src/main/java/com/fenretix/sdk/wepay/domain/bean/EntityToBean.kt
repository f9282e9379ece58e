/*
 * Turns the server's nullable response entities into non-null beans that the flows read. Each
 * entity has a toBean extension that fills every bean field. Strings pass through orEmpty,
 * Booleans and numbers get fixed defaults, and status, card-type and flag strings go through the
 * private parsers above. Nested entities convert through their own toBean, so one call on
 * ValidateAndQueryInfoResultEntity converts its whole tree; that call alone also reads WalletPay's
 * current default auth type. The JvmName makes these functions static methods of EntityToBean for
 * Java callers.
 */
@file:JvmName("EntityToBean")

package com.fenretix.sdk.wepay.domain.bean

import app.pay.flow.chain.toBizCode
import com.fenretix.sdk.wepay.base.exception.ErrorCode
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.domain.entity.AuthSmsResultEntity
import com.fenretix.sdk.wepay.domain.entity.AuthUserEntity
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity
import com.fenretix.sdk.wepay.domain.entity.BindListEntity
import com.fenretix.sdk.wepay.domain.entity.BindQueryResultInfoEntity
import com.fenretix.sdk.wepay.domain.entity.CaptchaEntity
import com.fenretix.sdk.wepay.domain.entity.CardEntity
import com.fenretix.sdk.wepay.domain.entity.CheckPasswordEntity
import com.fenretix.sdk.wepay.domain.entity.FaceSwitchResultInfoEntity
import com.fenretix.sdk.wepay.domain.entity.GenerateCertResultEntity
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity
import com.fenretix.sdk.wepay.domain.entity.OcrResultEntity
import com.fenretix.sdk.wepay.domain.entity.OnlinePayOrderEntity
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity
import com.fenretix.sdk.wepay.domain.entity.PersonAuthEntity
import com.fenretix.sdk.wepay.domain.entity.QueryBindCardByTokenEntity
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity
import com.fenretix.sdk.wepay.domain.entity.UserInfoResultEntity
import com.fenretix.sdk.wepay.domain.entity.ValidateAndQueryInfoResultEntity
import com.fenretix.sdk.wepay.domain.entity.WalletResultEntity
import com.fenretix.sdk.wepay.domain.entity.WalletSafetyEntity
import com.fenretix.sdk.wepay.domain.entity.WithholdingOrderEntity
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.net.bean.toPayAuthType

/*
 * 服务端实体转换为业务Bean. Every missing field becomes the empty string, false, 0 or the UNKNOWN
 * constant of its enum; names of enum constants are matched ignoring case and surrounding blanks.
 */

/** "SUCCESS", "FAIL"/"FAILED", "PROCESS"/"PROCESSING", "CANCEL"/"CANCELED"; anything else UNKNOWN. */
internal fun String?.toMerchantStatus(): MerchantStatus = when (this?.trim()?.uppercase()) {
    "SUCCESS" -> MerchantStatus.SUCCESS
    "FAIL", "FAILED", "FAILURE" -> MerchantStatus.FAIL
    "PROCESS", "PROCESSING" -> MerchantStatus.PROCESS
    "CANCEL", "CANCELED", "CANCELLED" -> MerchantStatus.CANCEL
    else -> MerchantStatus.UNKNOWN
}

/** SUCCESS only for "SUCCESS"; anything else, a missing value too, is FAIL. */
private fun String?.toStatus(): Status =
    if ("SUCCESS".equals(this?.trim(), ignoreCase = true)) Status.SUCCESS else Status.FAIL

/**
 * Accepts the full names and their short forms in any case with blanks around them, so " debit "
 * gives DEBIT_CARD and "credit" gives CREDIT_CARD. Null, an empty string or any other name gives
 * UNKNOWN. UserInfoResultEntity.toBean also runs idCardType through this parser, so an ID card
 * type that is none of these names ends up UNKNOWN.
 */
private fun String?.toCardType(): CardType = when (this?.trim()?.uppercase()) {
    "DEBIT_CARD", "DEBIT" -> CardType.DEBIT_CARD
    "CREDIT_CARD", "CREDIT" -> CardType.CREDIT_CARD
    "BALANCE" -> CardType.BALANCE
    else -> CardType.UNKNOWN
}

/**
 * Recognises only ALL and the debit forms, so "CREDIT_CARD", "credit" or anything else gives
 * UNKNOWN. BindListEntity.toBean sets supportCredit only when this returns ALL.
 */
private fun String?.toAvailBankCardType(): AvailBankCardType = when (this?.trim()?.uppercase()) {
    "ALL" -> AvailBankCardType.ALL
    "DEBIT_CARD", "DEBIT" -> AvailBankCardType.DEBIT_CARD
    else -> AvailBankCardType.UNKNOWN
}

/** The server's paymentModel; a missing or unknown one puts no limit on the payment. */
private fun String?.toTransferPayType(): TransferPayType =
    TransferPayType.values().firstOrNull { it.name.equals(this?.trim(), ignoreCase = true) } ?: TransferPayType.UNLIMITED

/**
 * Compares the value with each constant name, ignoring case and blanks. A null never equals a
 * name, so null or no match gives NONE.
 */
private fun String?.toPersonAuthStatus(): PersonAuthStatus =
    PersonAuthStatus.values().firstOrNull { it.name.equals(this?.trim(), ignoreCase = true) } ?: PersonAuthStatus.NONE

/** "true", "1", "Y" and "YES" are true. */
private fun String?.toFlag(): Boolean = when (this?.trim()?.uppercase()) {
    "TRUE", "1", "Y", "YES" -> true
    else -> false
}

/**
 * The status goes through toMerchantStatus, so "processing" gives PROCESS. A missing kaptchaId
 * becomes "", so callers must test for emptiness, not null.
 */
fun AuthSmsResultEntity.toBean() = AuthSmsResultBean(
    status = status.toMerchantStatus(),
    kaptchaId = kaptchaId.orEmpty(),
    cause = cause.orEmpty(),
    idCardNoDesc = idCardNoDesc.orEmpty(),
    nameDesc = nameDesc.orEmpty(),
    mobileDesc = mobileDesc.orEmpty()
)

/**
 * status and authStatus are parsed separately, so a request can report SUCCESS while authStatus is
 * FAIL. The token is "" when the server sent none.
 */
fun AuthUserEntity.toBean() = AuthUserBean(
    token = token.orEmpty(),
    status = status.toMerchantStatus(),
    cause = cause.orEmpty(),
    authStatus = authStatus.toMerchantStatus()
)

/**
 * bindStatus and status are two separate parsed statuses. The code goes to ErrorCode.of as sent.
 * needRedirect stays a string and is not read as a flag.
 */
fun BindCardEntity.toBean() = BindCardBean(
    cause = cause.orEmpty(),
    bindStatus = bindStatus.toMerchantStatus(),
    kaptchaId = kaptchaId.orEmpty(),
    bindCardId = bindCardId.orEmpty(),
    status = status.toMerchantStatus(),
    code = ErrorCode.of(code),
    cardType = cardType.toCardType(),
    bankName = bankName.orEmpty(),
    token = token.orEmpty(),
    needRedirect = needRedirect.orEmpty(),
    bindCardRedirectUrl = bindCardRedirectUrl.orEmpty()
)

/** Credit cards are supported when every kind of card may be used (availBankCardType ALL). */
fun BindListEntity.toBean() = BindListBean(
    balance = balance.orEmpty(),
    queryStatus = queryStatus.toMerchantStatus(),
    cause = cause.orEmpty(),
    status = status.toMerchantStatus(),
    availBankCardType = availBankCardType.toAvailBankCardType(),
    bindCards = bindCards.orEmpty().map { it.toBean() },
    supportCredit = availBankCardType.toAvailBankCardType() == AvailBankCardType.ALL
)

/**
 * bindStatus and isRoot are kept as raw strings, unlike status, which is parsed. An unrecognised
 * cardType gives UNKNOWN.
 */
fun BindQueryResultInfoEntity.toBean() = BindQueryResultInfoBean(
    bankCardNumber = bankCardNumber.orEmpty(),
    bankName = bankName.orEmpty(),
    bindCardId = bindCardId.orEmpty(),
    bindStatus = bindStatus.orEmpty(),
    cardType = cardType.toCardType(),
    deviceNo = deviceNo.orEmpty(),
    isRoot = isRoot.orEmpty(),
    merchantId = merchantId.orEmpty(),
    name = name.orEmpty(),
    status = status.toMerchantStatus(),
    token = token.orEmpty(),
    walletId = walletId.orEmpty()
)

/**
 * Only three fields: the status is parsed, and the id and cause become "" when absent.
 */
fun CaptchaEntity.toBean() = CaptchaBean(
    kaptchaId = kaptchaId.orEmpty(),
    status = status.toMerchantStatus(),
    cause = cause.orEmpty()
)

/** A card without usable or active is taken as usable and active. */
fun CardEntity.toBean() = CardBean(
    id = id.orEmpty(),
    bankCardNumberDesc = bankCardNumberDesc.orEmpty(),
    bankCode = bankCode.orEmpty(),
    nameDesc = nameDesc.orEmpty(),
    bankCardType = bankCardType.toCardType(),
    bankName = bankName.orEmpty(),
    bindStatus = bindStatus.orEmpty(),
    bankLogo = bankLogo.orEmpty(),
    bankLogoUrl = bankLogoUrl.orEmpty(),
    memberId = memberId.orEmpty(),
    phoneNumber = phoneNumber.orEmpty(),
    usableMessage = usableMessage.orEmpty(),
    balance = blance.orEmpty(),
    availBankCardType = availBankCardType.toAvailBankCardType(),
    createDateTime = createDateTime ?: 0L,
    active = active ?: true,
    defaultCard = defaultCard ?: false,
    isBalanceFoot = isBalanceFoot ?: false,
    isSupportCredit = isSupportCredit ?: false,
    usable = usable ?: true,
    needKaptcha = needKaptcha ?: false
)

/**
 * A missing errorCount becomes 0. safeStatus is parsed with the same rules as status.
 */
fun CheckPasswordEntity.toBean() = CheckPasswordBean(
    status = status.toMerchantStatus(),
    code = ErrorCode.of(code),
    cause = cause.orEmpty(),
    safeStatus = safeStatus.toMerchantStatus(),
    errorCount = errorCount ?: 0
)

/**
 * faceScanSwitch is kept as sent, with no case folding, so any comparison against it is
 * case-sensitive.
 */
fun FaceSwitchResultInfoEntity.toBean() = FaceSwitchResultInfoBean(
    deviceNo = deviceNo.orEmpty(),
    faceScanSwitch = faceScanSwitch.orEmpty(),
    merchantId = merchantId.orEmpty(),
    status = status.toMerchantStatus(),
    code = ErrorCode.of(code),
    cause = cause.orEmpty(),
    walletId = walletId.orEmpty()
)

/**
 * The certificate fields pfx and cerToken are copied as strings and are "" when missing.
 */
fun GenerateCertResultEntity.toBean() = GenerateCertResultBean(
    deviceNo = deviceNo.orEmpty(),
    cerToken = cerToken.orEmpty(),
    pfx = pfx.orEmpty(),
    status = status.toMerchantStatus(),
    code = ErrorCode.of(code),
    cause = cause.orEmpty()
)

/**
 * orderStatus goes through toMerchantStatus, so e.g. "FAILED" gives FAIL.
 */
fun IdCardPicSubmitResultEntity.toBean() = IdCardPicSubmitResultBean(
    orderStatus = orderStatus.toMerchantStatus(),
    tipsMessage = tipsMessage.orEmpty()
)

/**
 * cardType goes through toCardType, so a recognised card outside the debit, credit and balance
 * names gives UNKNOWN. Every text field is "" when missing.
 */
fun OcrResultEntity.toBean() = OcrResultBean(
    address = address.orEmpty(),
    bankCardNumber = bankCardNumber.orEmpty(),
    bankIdentificationNumber = bankIdentificationNumber.orEmpty(),
    bankName = bankName.orEmpty(),
    birthday = birthday.orEmpty(),
    cardName = cardName.orEmpty(),
    cardType = cardType.toCardType(),
    idCardNumber = idCardNumber.orEmpty(),
    issue = issue.orEmpty(),
    nation = nation.orEmpty(),
    orderStatus = orderStatus.toMerchantStatus(),
    cause = cause.orEmpty(),
    period = period.orEmpty(),
    sex = sex.orEmpty()
)

/**
 * Only the remark is carried. ValidateAndQueryInfoResultEntity.toBean uses this converter for both
 * onlinePayOrder and appPayOrder.
 */
fun OnlinePayOrderEntity.toBean() = OnlinePayOrderBean(remark = remark.orEmpty())

/** resultStatusText keeps the server's own text of the order status (for example "PROCESS"). */
fun PaymentResultEntity.toBean() = PaymentResultBean(
    status = status.toMerchantStatus(),
    code = ErrorCode.of(code),
    errorMessage = errorMessage.orEmpty(),
    cause = cause.orEmpty(),
    resultStatus = resultStatus.toStatus(),
    resultStatusText = resultStatus.orEmpty(),
    errorCount = errorCount ?: 0
)

/**
 * The server's personRzStatus becomes personAuthStatus. enableFaceAuth goes through toFlag, so "Y"
 * or "1" turns face auth on and anything else, null included, leaves it off.
 */
fun PersonAuthEntity.toBean() = PersonAuthBean(
    personAuthStatus = personRzStatus.toPersonAuthStatus(),
    status = status.toMerchantStatus(),
    enableFaceAuth = enableFaceAuth.toFlag()
)

/**
 * A missing needKaptcha is taken as false, meaning no code is needed.
 */
fun QueryBindCardByTokenEntity.toBean() = QueryBindCardByTokenBean(
    needKaptcha = needKaptcha ?: false,
    token = token.orEmpty(),
    bindCardId = bindCardId.orEmpty()
)

/**
 * payStatus goes through toStatus, where only "SUCCESS" is SUCCESS, so "PROCESS" counts as FAIL.
 * BasePaymentActivity.submitSmsCode hands payStatus straight to finishPayment.
 */
fun SubmitKaptchaEntity.toBean() = SubmitKaptchaBean(
    requestId = requestId.orEmpty(),
    serialNumber = serialNumber.orEmpty(),
    payStatus = payStatus.toStatus(),
    errorMessage = errorMessage.orEmpty(),
    cause = cause.orEmpty(),
    status = status.toMerchantStatus()
)

/**
 * idCardType uses the bank-card parser toCardType, so most ID card type names end up UNKNOWN. The
 * other fields are "" when missing.
 */
fun UserInfoResultEntity.toBean() = UserInfoResultBean(
    deviceNo = deviceNo.orEmpty(),
    idCardNoDesc = idCardNoDesc.orEmpty(),
    idCardPicStatus = idCardPicStatus.orEmpty(),
    idCardValidity = idCardValidity.orEmpty(),
    idCardType = idCardType.toCardType(),
    isRoot = isRoot.orEmpty(),
    merchantId = merchantId.orEmpty(),
    nameDesc = nameDesc.orEmpty(),
    nationality = nationality.orEmpty(),
    status = status.toMerchantStatus(),
    version = version.orEmpty(),
    walletId = walletId.orEmpty()
)

/**
 * A payAuthType the server leaves out or the SDK does not know becomes the host's default
 * (WalletPay.setDefaultValidatePasswordType).
 */
fun ValidateAndQueryInfoResultEntity.toBean() = ValidateAndQueryInfoResultBean(
    paymentModel = paymentModel.toTransferPayType(),
    availBankCardType = availBankCardType.toAvailBankCardType(),
    remark = remark.orEmpty(),
    status = status.toMerchantStatus(),
    tokenStatus = tokenStatus.orEmpty(),
    cause = cause.orEmpty(),
    businessType = businessType?.trim()?.takeIf { it.isNotEmpty() }?.toBizCode() ?: FenretixBizCode.UNKNOWN,
    requestId = requestId.orEmpty(),
    amount = amount.orEmpty(),
    walletId = walletId.orEmpty(),
    payAuthType = payAuthType.toPayAuthType(WalletPay.currentDefaultValidatePasswordType),
    hasPassword = hasPassword ?: false,
    authItems = authItems.orEmpty().filter { it.isNotBlank() },
    bindCards = bindCards.orEmpty().map { it.toBean() },
    onlinePayOrder = onlinePayOrder?.toBean() ?: OnlinePayOrderBean.empty(),
    appPayOrder = appPayOrder?.toBean() ?: OnlinePayOrderBean.empty(),
    withholdingOrder = withholdingOrder?.toBean() ?: WithholdingOrderBean.empty(),
    wallet = wallet?.toBean() ?: WalletResultBean.empty(),
    walletSafety = walletSafety?.toBean() ?: WalletSafetyBean.empty()
)

/**
 * Used for the nested wallet of ValidateAndQueryInfoResultEntity; when the wallet is absent,
 * WalletResultBean.empty() takes its place instead of calling this.
 */
fun WalletResultEntity.toBean() = WalletResultBean(
    walletId = walletId.orEmpty(),
    status = status.toMerchantStatus(),
    balance = balance.orEmpty(),
    cause = cause.orEmpty(),
    idCardNoDesc = idCardNoDesc.orEmpty(),
    nameDesc = nameDesc.orEmpty(),
    mobileDesc = mobileDesc.orEmpty()
)

/**
 * Both values are kept as sent, with no case folding. ValidatePasswordActivity tests a
 * walletSafety faceScanSwitch against exactly "OPEN", so "open" would not count.
 */
fun WalletSafetyEntity.toBean() = WalletSafetyBean(
    faceScanSwitch = faceScanSwitch.orEmpty(),
    hasFaceScan = hasFaceScan.orEmpty()
)

/**
 * The amounts stay strings and are never parsed as numbers, so a missing amount becomes "", not
 * "0".
 */
fun WithholdingOrderEntity.toBean() = WithholdingOrderBean(
    feeAmount = feeAmount.orEmpty(),
    amount = amount.orEmpty(),
    arrivalAmount = arrivalAmount.orEmpty()
)

// Part of the stand-in for the wallet server (see WalletServer.kt), not the real one.
package com.fenretix.stub.server

import java.math.BigDecimal
import java.security.KeyPair
import java.security.PublicKey

/** A merchant and the key pair the server signs and decrypts with for it. */
class Merchant(val id: String, val name: String) {
    val keys: KeyPair = ServerCrypto.rsaKeyPair()
    val publicKey: String get() = ServerCrypto.b64(keys.public.encoded)
}

/** A bank card; [bound] once its SMS code was confirmed. */
class Card(val id: String, val number: String, val bankName: String, val bankCode: String, val type: String, val phone: String) {
    var bound = false
}

/**
 * A wallet of [merchantId]. [realName] is SUCCESS, NONE or EXPIRED; [authItems] are the checks
 * (FenretixBizCode names such as AUTH_PERSON) the server still asks for before a flow.
 */
class Wallet(val id: String, val merchantId: String, var phone: String, var name: String, var idCardNo: String) {
    var realName = "SUCCESS"
    var payPassword: String? = null
    var errorCount = 0
    var faceOpen = false
    var hasFace = false
    var balance: BigDecimal = BigDecimal.ZERO
    val cards = mutableListOf<Card>()
    val authItems = mutableListOf<String>()
    var idCardPictures = false
    var paycodeOpen = false
    /** The public key of the certificate last issued to the wallet, and the device it went to. */
    var certKey: PublicKey? = null
    var deviceNo = ""
    internal val authTokens = mutableSetOf<String>()
}

/**
 * An order (the business token of one evoke): [type] is the source it is for (RECHARGE,
 * TRANSFER, ..., or FIRSTSET_PASSWORD, ACCESS_SAFETY, ... for flows that pay nothing). [status]
 * is NEW, PROCESS (paid, waiting for the SMS code), SUCCESS or FAIL.
 */
class Order(val token: String, val walletId: String, val type: String, val amount: BigDecimal, val needSms: Boolean) {
    var status = "NEW"
    var payAuthType = "PAY_PASSWORD"
    var paymentModel = "UNLIMITED"
    var fee: BigDecimal = BigDecimal.ZERO
    var remark = ""
    var serialNumber = ""
    /** The card that paid it, "BALANCE" for the balance. */
    var paidWith = ""
}

/** An SMS code sent to a wallet's phone, used once. */
internal class Sms(val id: String, val walletId: String, val phone: String, val code: String) {
    var used = false
}

internal fun BigDecimal.money(): String = setScale(2, java.math.RoundingMode.HALF_UP).toPlainString()

internal fun maskPhone(phone: String) = if (phone.length < 7) phone else phone.take(3) + "****" + phone.takeLast(4)

internal fun maskName(name: String) = if (name.length < 2) name else "*".repeat(name.length - 1) + name.last()

internal fun maskId(id: String) = if (id.length < 8) id else id.take(4) + "*".repeat(id.length - 8) + id.takeLast(4)

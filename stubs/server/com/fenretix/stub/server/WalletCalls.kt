// Part of the stand-in for the wallet server (see WalletServer.kt), not the real one.
package com.fenretix.stub.server

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/** An error answer: {"status":"FAIL","code":code,"cause":cause, ...extra}. */
internal class Refused(val code: String, val reason: String, val extra: Map<String, Any?> = emptyMap()) :
    Exception(reason)

/**
 * The WePayService calls, each answered from the server'server state for the calling [wallet]. The
 * request fields each call reads are named in its line; an answer is the map of its result fields
 * (the server adds status SUCCESS). Codes of refusals: EJ0000100 bad request, EJ0000101 wrong or
 * missing SMS code, EJ0000102 unknown or finished order, EJ0000302 wrong pay password (with
 * errorCount), EJ0000103 anything else the wallet cannot do.
 */
internal class WalletCalls(private val server: WalletServer) {

    private val maxErrors = 5

    fun call(method: String, wallet: Wallet, request: JsonObject): Map<String, Any?> = when (method) {
        "validateAndQueryInfo" -> orderInfo(wallet, order(wallet, request))                                      // token
        "paycodeAuthSource" -> mapOf("hasPassword" to (wallet.payPassword != null), "authItems" to wallet.authItems,
            "paycodeStatus" to paycodeStatus(wallet), "wallet" to walletFields(wallet))
        "paycodeOpen" -> { checkPassword(wallet, request.str("password")); wallet.paycodeOpen = true; mapOf("paycodeStatus" to "OPEN") }
        "paycodeClose" -> { wallet.paycodeOpen = false; server.paycodes.values.removeIf { it == wallet.id }; mapOf("paycodeStatus" to "CLOSE") }
        "paycodeGenerate" -> paycodes(wallet, request.int("count"))                                         // count
        "paycodeQueryOrderToken" -> paycodeOrder(wallet, request.str("paycode"))                            // paycode, batchId
        "sendCaptcha" -> sms(wallet, wallet.phone)                                                        // -
        "generateCert" -> { checkSms(wallet, request); certificate(wallet, request) }                                 // kaptchaId, kaptcha
        "generateCertBySecretKey" -> certificate(wallet, request)                                           // -
        "authUser" -> authUser(wallet, request)                                                             // name, idCardNo
        "authSms" -> sms(wallet, wallet.phone) + identity(wallet)                                              // -
        "authPerson" -> { wallet.realName = "SUCCESS"; wallet.hasFace = true; wallet.authItems.remove("AUTH_PERSON"); authToken(wallet) }
        "authSingleIdCardNo" -> { same(request.str("idCardNo"), wallet.idCardNo, "身份证号不一致"); authToken(wallet) }    // idCardNo
        "authBindCardPhoneSms" -> { checkSms(wallet, request); wallet.authItems.remove("CHECK_SMS"); authToken(wallet) }   // kaptchaId, kaptcha
        "queryPersonAuthStatus" -> mapOf("personRzStatus" to wallet.realName, "enableFaceAuth" to wallet.faceOpen.toString())
        "realNameInfo" -> identity(wallet) + mapOf("walletId" to wallet.id, "merchantId" to wallet.merchantId, "deviceNo" to wallet.deviceNo,
            "idCardType" to "ID_CARD", "nationality" to "中国", "idCardPicStatus" to if (wallet.idCardPictures) "SUCCESS" else "NONE")
        "idCardPicSubmit" -> { wallet.idCardPictures = true; wallet.authItems.remove("AUTH_IDCARD_PIC")
            mapOf("orderStatus" to "SUCCESS", "tipsMessage" to "身份证照片已上传") }
        "ocrIdentify" -> ocr(wallet, request.str("type"))                                                   // type ID_CARD / BANK_CARD
        "setTradePassword" -> setPassword(wallet, request, wallet.payPassword == null)                           // password, confirmPassword
        "checkTradePassword" -> { checkPassword(wallet, request.str("password")); mapOf("safeStatus" to "SUCCESS") }   // password
        "setPayPassWordValidOriginal" -> { checkPassword(wallet, request.str("originalPassword")); setPassword(wallet, request, true) }
        "setPayPassWordForForgetPassword" -> {                                                   // token, or kaptchaId+kaptcha
            if (request.str("token").isNotEmpty()) { if (!wallet.authTokens.remove(request.str("token"))) throw Refused("EJ0000103", "身份核验已失效") }
            else checkSms(wallet, request)
            setPassword(wallet, request, true)
        }
        "faceScanConfigOpen" -> { if (wallet.realName != "SUCCESS") throw Refused("EJ0000103", "请先完成实名认证"); wallet.faceOpen = true; face(wallet) }
        "faceScanConfigClose" -> { wallet.faceOpen = false; face(wallet) }
        "getAllBankCards" -> mapOf("balance" to wallet.balance.money(), "queryStatus" to "SUCCESS", "availBankCardType" to "ALL",
            "bindCards" to wallet.cards.filter { it.bound }.map { card(wallet, it) })
        "queryPaymentModelList" -> mapOf("balance" to wallet.balance.money(), "queryStatus" to "SUCCESS",
            "availBankCardType" to "ALL", "bindCards" to payCards(wallet))
        "bindCardSubmit" -> bindCard(wallet, request)                                                       // bankCardNumber, mobile, cardType
        "sendBindCardPhoneSms" -> sms(wallet, pendingCard(wallet, request.str("bindCardId")).phone)              // bindCardId
        "bindCardConfirm" -> {                                                                   // bindCardId, kaptchaId, kaptcha
            val card = pendingCard(wallet, request.str("bindCardId")); checkSms(wallet, request); card.bound = true
            mapOf("bindStatus" to "SUCCESS", "bindCardId" to card.id, "bankName" to card.bankName, "cardType" to card.type)
        }
        "bindQueryResult" -> pendingCard(wallet, request.str("bindCardId")).let {                           // bindCardId
            mapOf("bindCardId" to it.id, "bindStatus" to if (it.bound) "SUCCESS" else "PROCESS", "bankName" to it.bankName,
                "bankCardNumber" to "**** " + it.number.takeLast(4), "cardType" to it.type, "name" to maskName(wallet.name),
                "walletId" to wallet.id, "merchantId" to wallet.merchantId)
        }
        "queryBindCardByToken" -> order(wallet, request).let {                                             // token
            mapOf("token" to it.token, "needKaptcha" to it.needSms, "bindCardId" to wallet.cards.firstOrNull { card -> card.bound }?.id)
        }
        "unbind" -> {                                                                            // bindCardId
            if (!wallet.cards.removeIf { it.id == request.str("bindCardId") && it.bound }) throw Refused("EJ0000103", "银行卡不存在")
            mapOf("bindStatus" to "SUCCESS")
        }
        "deposit", "transfer", "redEnvelope", "onlinePayConfirm", "onAppPayConfirm" -> pay(wallet, request)  // token, password, bindCardId
        "rechargeSubmitKaptcha", "transferSubmitKaptcha", "redpacketSubmitKaptcha", "apppaySubmitKaptcha" -> {
            val order = server.orders[request.str("token")]?.takeIf { it.walletId == wallet.id && it.status == "PROCESS" } // token, kaptcha
                ?: throw Refused("EJ0000102", "订单不存在或已处理")
            checkSms(wallet, request); complete(wallet, order)
            mapOf("orderStatus" to order.status, "serialNumber" to order.serialNumber, "requestId" to order.token)
        }
        else -> throw Refused("EJ0000100", "未知接口 $method")
    }

    private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()

    private fun JsonObject.int(name: String) = str(name).toIntOrNull() ?: 0

    private fun same(given: String, kept: String, cause: String) {
        if (given.isEmpty() || !given.equals(kept, ignoreCase = true)) throw Refused("EJ0000103", cause)
    }

    private fun order(wallet: Wallet, request: JsonObject): Order =
        server.orders[request.str("token")]?.takeIf { it.walletId == wallet.id } ?: throw Refused("EJ0000102", "业务Token无效")

    private fun walletFields(wallet: Wallet) = mapOf("walletId" to wallet.id, "status" to "SUCCESS", "balance" to wallet.balance.money()) + identity(wallet)

    private fun identity(wallet: Wallet) =
        mapOf("nameDesc" to maskName(wallet.name), "idCardNoDesc" to maskId(wallet.idCardNo), "mobileDesc" to maskPhone(wallet.phone))

    private fun face(wallet: Wallet) = mapOf("faceScanSwitch" to if (wallet.faceOpen) "OPEN" else "CLOSE", "walletId" to wallet.id,
        "merchantId" to wallet.merchantId, "deviceNo" to wallet.deviceNo)

    private fun paycodeStatus(wallet: Wallet) = if (wallet.paycodeOpen) "OPEN" else "CLOSE"

    private fun card(wallet: Wallet, card: Card) = mapOf(
        "id" to card.id, "bankCardNumberDesc" to "**** **** **** " + card.number.takeLast(4), "bankCode" to card.bankCode,
        "bankName" to card.bankName, "bankCardType" to card.type, "nameDesc" to maskName(wallet.name), "bindStatus" to "SUCCESS",
        "phoneNumber" to maskPhone(card.phone), "usable" to true, "active" to true, "defaultCard" to (wallet.cards.first() === card),
        "availBankCardType" to "ALL", "isSupportCredit" to true, "bankLogoUrl" to "${server.baseUrl}bank/${card.bankCode}/logo.png"
    )

    /** The bank cards and, first, the balance as a card of type BALANCE. */
    private fun payCards(wallet: Wallet) = listOf(mapOf("id" to "BALANCE", "bankCardType" to "BALANCE", "bankName" to "余额",
        "blance" to wallet.balance.money(), "usable" to true, "active" to true)) + wallet.cards.filter { it.bound }.map { card(wallet, it) }

    private fun orderInfo(wallet: Wallet, order: Order): Map<String, Any?> {
        if (order.status != "NEW") throw Refused("EJ0000102", "订单已处理")
        return mapOf(
            "tokenStatus" to "VALID", "businessType" to order.type, "requestId" to order.token, "amount" to order.amount.money(),
            "walletId" to wallet.id, "payAuthType" to order.payAuthType, "hasPassword" to (wallet.payPassword != null),
            "paymentModel" to order.paymentModel, "availBankCardType" to "ALL", "remark" to order.remark,
            "bindCards" to payCards(wallet), "authItems" to wallet.authItems,
            "onlinePayOrder" to mapOf("remark" to order.remark), "appPayOrder" to mapOf("remark" to order.remark),
            "withholdingOrder" to mapOf("feeAmount" to order.fee.money(), "amount" to (order.amount + order.fee).money(),
                "arrivalAmount" to order.amount.money()),
            "wallet" to walletFields(wallet),
            "walletSafety" to mapOf("faceScanSwitch" to if (wallet.faceOpen) "OPEN" else "CLOSE", "hasFaceScan" to wallet.hasFace.toString())
        )
    }

    /** Sends a new code to [phone]; the wallet'server last code is what WalletServer.lastSmsCode reads. */
    private fun sms(wallet: Wallet, phone: String): Map<String, Any?> {
        if (phone.isEmpty()) throw Refused("EJ0000103", "钱包未绑定手机号")
        val sms = Sms(UUID.randomUUID().toString().replace("-", ""), wallet.id, phone, "%06d".format(server.random.nextInt(1000000)))
        server.sms[sms.id] = sms
        server.lastSms[wallet.id] = sms
        return mapOf("kaptchaId" to sms.id, "cause" to "验证码已发送至${maskPhone(phone)}")
    }

    /** The code of kaptchaId (or, without one, the last code sent to the wallet) must be kaptcha. */
    private fun checkSms(wallet: Wallet, request: JsonObject) {
        val sms = (if (request.str("kaptchaId").isEmpty()) server.lastSms[wallet.id] else server.sms[request.str("kaptchaId")])
            ?.takeIf { it.walletId == wallet.id && !it.used } ?: throw Refused("EJ0000101", "请先获取短信验证码")
        if (sms.code != request.str("kaptcha")) throw Refused("EJ0000101", "短信验证码错误")
        sms.used = true
    }

    /** Issues a new certificate for the wallet on the calling device; the older one stops working. */
    private fun certificate(wallet: Wallet, request: JsonObject): Map<String, Any?> {
        val deviceNo = request.str("deviceNo").ifEmpty { throw Refused("EJ0000100", "缺少设备号") }
        val keys = ServerCrypto.rsaKeyPair()
        val password = ServerCrypto.md5Hex("5upay-webox-wallet_$deviceNo")
        val pfx = ServerCrypto.pkcs12(keys, server.merchants.getValue(wallet.merchantId).keys, wallet.id, password)
        wallet.certKey = keys.public
        wallet.deviceNo = deviceNo
        return mapOf("deviceNo" to deviceNo, "cerToken" to UUID.randomUUID().toString(), "pfx" to ServerCrypto.b64(pfx))
    }

    private fun authUser(wallet: Wallet, request: JsonObject): Map<String, Any?> {
        same(request.str("name"), wallet.name, "姓名与实名信息不一致")
        same(request.str("idCardNo"), wallet.idCardNo, "身份证号与实名信息不一致")
        wallet.authItems.remove("AUTH_USER")
        return authToken(wallet)
    }

    private fun authToken(wallet: Wallet): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        wallet.authTokens.add(token)
        return mapOf("token" to token, "authStatus" to "SUCCESS")
    }

    private fun ocr(wallet: Wallet, type: String): Map<String, Any?> = when (type.uppercase(Locale.ROOT)) {
        "BANK_CARD" -> mapOf("orderStatus" to "FAIL", "cause" to "未识别到银行卡，请手动输入")
        else -> mapOf("orderStatus" to "SUCCESS", "cardName" to wallet.name, "idCardNumber" to wallet.idCardNo, "cardType" to "ID_CARD")
    }

    private fun setPassword(wallet: Wallet, request: JsonObject, allowed: Boolean): Map<String, Any?> {
        if (!allowed) throw Refused("EJ0000103", "支付密码已设置")
        val password = request.str("password")
        if (!Regex("\\d{6}").matches(password)) throw Refused("EJ0000100", "支付密码须为6位数字")
        if (password != request.str("confirmPassword")) throw Refused("EJ0000100", "两次输入的密码不一致")
        wallet.payPassword = password
        wallet.errorCount = 0
        return mapOf("safeStatus" to "SUCCESS")
    }

    /** A wrong password counts against the wallet; at [maxErrors] the password is locked. */
    private fun checkPassword(wallet: Wallet, password: String) {
        val kept = wallet.payPassword ?: throw Refused("EJ0000103", "未设置支付密码")
        if (wallet.errorCount >= maxErrors) throw Refused("EJ0000302", "支付密码已锁定，请找回密码", mapOf("errorCount" to wallet.errorCount))
        if (password == kept) {
            wallet.errorCount = 0
            return
        }
        wallet.errorCount++
        val cause = if (wallet.errorCount >= maxErrors) "支付密码已锁定，请找回密码" else "支付密码错误，还可输入${maxErrors - wallet.errorCount}次"
        throw Refused("EJ0000302", cause, mapOf("errorCount" to wallet.errorCount, "errorMessage" to cause))
    }

    private fun pendingCard(wallet: Wallet, id: String) = wallet.cards.firstOrNull { it.id == id } ?: throw Refused("EJ0000103", "银行卡不存在")

    private fun bindCard(wallet: Wallet, request: JsonObject): Map<String, Any?> {
        val number = request.str("bankCardNumber").replace(" ", "")
        if (!Regex("\\d{12,19}").matches(number)) throw Refused("EJ0000100", "银行卡号格式错误")
        if (wallet.cards.any { it.number == number && it.bound }) throw Refused("EJ0000103", "该银行卡已绑定")
        val type = request.str("cardType").ifEmpty { "DEBIT_CARD" }
        val bank = bankOf(number)
        val card = Card("C" + server.random.nextInt(100000000), number, bank.name, bank.code, type, request.str("mobile").ifEmpty { wallet.phone })
        wallet.cards.removeIf { it.number == number }
        wallet.cards.add(card)
        return sms(wallet, card.phone) + mapOf("bindStatus" to "PROCESS", "bindCardId" to card.id, "bankName" to card.bankName,
            "cardType" to card.type, "needRedirect" to bank.redirect.toString(),
            "bindCardRedirectUrl" to if (bank.redirect) "${server.baseUrl}bank/${bank.code}/bind?bindCardId=${card.id}" else "")
    }

    private fun paycodes(wallet: Wallet, count: Int): Map<String, Any?> {
        if (!wallet.paycodeOpen) throw Refused("EJ0000103", "付款码未开通")
        val codes = (1..count.coerceIn(1, 20)).map { "28" + (1..16).map { server.random.nextInt(10) }.joinToString("") }
        codes.forEach { server.paycodes[it] = wallet.id }
        val expire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + 3600_000))
        return mapOf("batchId" to UUID.randomUUID().toString(), "expireTime" to expire, "paycodes" to codes)
    }

    private fun paycodeOrder(wallet: Wallet, paycode: String): Map<String, Any?> {
        if (server.paycodes[paycode] != wallet.id) throw Refused("EJ0000103", "付款码无效")
        val order = server.paycodeOrders[paycode]?.let { server.orders[it] }
        return mapOf("paycode" to paycode, "token" to order?.token.orEmpty(), "amount" to order?.amount?.money().orEmpty(),
            "merchantName" to if (order == null) "" else server.merchants.getValue(wallet.merchantId).name)
    }

    /**
     * Pays the order of token with the balance (bindCardId blank or BALANCE) or a bound card,
     * after the pay password when one is sent; an order that needs an SMS code stays PROCESS until
     * the matching xxxSubmitKaptcha call brings the code.
     */
    private fun pay(wallet: Wallet, request: JsonObject): Map<String, Any?> {
        val order = order(wallet, request)
        if (order.status != "NEW") throw Refused("EJ0000102", "订单已处理")
        if (request.has("password")) checkPassword(wallet, request.str("password"))
        val cardId = request.str("bindCardId").ifEmpty { "BALANCE" }
        if (cardId != "BALANCE" && wallet.cards.none { it.id == cardId && it.bound }) throw Refused("EJ0000103", "银行卡不存在")
        if (cardId == "BALANCE" && order.type == "RECHARGE") throw Refused("EJ0000103", "充值须使用银行卡")
        if (cardId == "BALANCE" && order.type != "RECHARGE" && wallet.balance < order.amount + order.fee) {
            throw Refused("EJ0000103", "余额不足")
        }
        order.paidWith = cardId
        order.serialNumber = "S" + System.nanoTime()
        if (order.needSms) {
            order.status = "PROCESS"
            return sms(wallet, wallet.phone) + mapOf("resultStatus" to "PROCESS", "serialNumber" to order.serialNumber)
        }
        complete(wallet, order)
        return mapOf("resultStatus" to order.status, "serialNumber" to order.serialNumber)
    }

    private fun complete(wallet: Wallet, order: Order) {
        val total: BigDecimal = order.amount + order.fee
        if (order.type == "RECHARGE") wallet.balance += order.amount
        else if (order.paidWith == "BALANCE") wallet.balance -= total
        order.status = "SUCCESS"
    }
}

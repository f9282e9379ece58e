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
 * The WePayService calls, each answered from the server's state for the calling wallet [w]. The
 * request fields each call reads are named in its line; an answer is the map of its result fields
 * (the server adds status SUCCESS). Codes of refusals: EJ0000100 bad request, EJ0000101 wrong or
 * missing SMS code, EJ0000102 unknown or finished order, EJ0000302 wrong pay password (with
 * errorCount), EJ0000103 anything else the wallet cannot do.
 */
internal class WalletCalls(private val s: WalletServer) {

    private val maxErrors = 5

    fun call(method: String, w: Wallet, r: JsonObject): Map<String, Any?> = when (method) {
        "validateAndQueryInfo" -> orderInfo(w, order(w, r))                                      // token
        "paycodeAuthSource" -> mapOf("hasPassword" to (w.payPassword != null), "authItems" to w.authItems,
            "paycodeStatus" to paycodeStatus(w), "wallet" to wallet(w))
        "paycodeOpen" -> { checkPassword(w, r.str("password")); w.paycodeOpen = true; mapOf("paycodeStatus" to "OPEN") }
        "paycodeClose" -> { w.paycodeOpen = false; s.paycodes.values.removeIf { it == w.id }; mapOf("paycodeStatus" to "CLOSE") }
        "paycodeGenerate" -> paycodes(w, r.int("count"))                                         // count
        "paycodeQueryOrderToken" -> paycodeOrder(w, r.str("paycode"))                            // paycode, batchId
        "sendCaptcha" -> sms(w, w.phone)                                                        // -
        "generateCert" -> { checkSms(w, r); certificate(w, r) }                                 // kaptchaId, kaptcha
        "generateCertBySecretKey" -> certificate(w, r)                                           // -
        "authUser" -> authUser(w, r)                                                             // name, idCardNo
        "authSms" -> sms(w, w.phone) + identity(w)                                              // -
        "authPerson" -> { w.realName = "SUCCESS"; w.hasFace = true; w.authItems.remove("AUTH_PERSON"); authToken(w) }
        "authSingleIdCardNo" -> { same(r.str("idCardNo"), w.idCardNo, "身份证号不一致"); authToken(w) }    // idCardNo
        "authBindCardPhoneSms" -> { checkSms(w, r); w.authItems.remove("CHECK_SMS"); authToken(w) }   // kaptchaId, kaptcha
        "queryPersonAuthStatus" -> mapOf("personRzStatus" to w.realName, "enableFaceAuth" to w.faceOpen.toString())
        "realNameInfo" -> identity(w) + mapOf("walletId" to w.id, "merchantId" to w.merchantId, "deviceNo" to w.deviceNo,
            "idCardType" to "ID_CARD", "nationality" to "中国", "idCardPicStatus" to if (w.idCardPictures) "SUCCESS" else "NONE")
        "idCardPicSubmit" -> { w.idCardPictures = true; w.authItems.remove("AUTH_IDCARD_PIC")
            mapOf("orderStatus" to "SUCCESS", "tipsMessage" to "身份证照片已上传") }
        "ocrIdentify" -> ocr(w, r.str("type"))                                                   // type ID_CARD / BANK_CARD
        "setTradePassword" -> setPassword(w, r, w.payPassword == null)                           // password, confirmPassword
        "checkTradePassword" -> { checkPassword(w, r.str("password")); mapOf("safeStatus" to "SUCCESS") }   // password
        "setPayPassWordValidOriginal" -> { checkPassword(w, r.str("originalPassword")); setPassword(w, r, true) }
        "setPayPassWordForForgetPassword" -> {                                                   // token, or kaptchaId+kaptcha
            if (r.str("token").isNotEmpty()) { if (!w.authTokens.remove(r.str("token"))) throw Refused("EJ0000103", "身份核验已失效") }
            else checkSms(w, r)
            setPassword(w, r, true)
        }
        "faceScanConfigOpen" -> { if (w.realName != "SUCCESS") throw Refused("EJ0000103", "请先完成实名认证"); w.faceOpen = true; face(w) }
        "faceScanConfigClose" -> { w.faceOpen = false; face(w) }
        "getAllBankCards" -> mapOf("balance" to w.balance.money(), "queryStatus" to "SUCCESS", "availBankCardType" to "ALL",
            "bindCards" to w.cards.filter { it.bound }.map { card(w, it) })
        "queryPaymentModelList" -> mapOf("balance" to w.balance.money(), "queryStatus" to "SUCCESS",
            "availBankCardType" to "ALL", "bindCards" to payCards(w))
        "bindCardSubmit" -> bindCard(w, r)                                                       // bankCardNumber, mobile, cardType
        "sendBindCardPhoneSms" -> sms(w, pendingCard(w, r.str("bindCardId")).phone)              // bindCardId
        "bindCardConfirm" -> {                                                                   // bindCardId, kaptchaId, kaptcha
            val card = pendingCard(w, r.str("bindCardId")); checkSms(w, r); card.bound = true
            mapOf("bindStatus" to "SUCCESS", "bindCardId" to card.id, "bankName" to card.bankName, "cardType" to card.type)
        }
        "bindQueryResult" -> pendingCard(w, r.str("bindCardId")).let {                           // bindCardId
            mapOf("bindCardId" to it.id, "bindStatus" to if (it.bound) "SUCCESS" else "PROCESS", "bankName" to it.bankName,
                "bankCardNumber" to "**** " + it.number.takeLast(4), "cardType" to it.type, "name" to maskName(w.name),
                "walletId" to w.id, "merchantId" to w.merchantId)
        }
        "queryBindCardByToken" -> order(w, r).let {                                             // token
            mapOf("token" to it.token, "needKaptcha" to it.needSms, "bindCardId" to w.cards.firstOrNull { c -> c.bound }?.id)
        }
        "unbind" -> {                                                                            // bindCardId
            if (!w.cards.removeIf { it.id == r.str("bindCardId") && it.bound }) throw Refused("EJ0000103", "银行卡不存在")
            mapOf("bindStatus" to "SUCCESS")
        }
        "deposit", "transfer", "redEnvelope", "onlinePayConfirm", "onAppPayConfirm" -> pay(w, r)  // token, password, bindCardId
        "rechargeSubmitKaptcha", "transferSubmitKaptcha", "redpacketSubmitKaptcha", "apppaySubmitKaptcha" -> {
            val order = s.orders[r.str("token")]?.takeIf { it.walletId == w.id && it.status == "PROCESS" } // token, kaptcha
                ?: throw Refused("EJ0000102", "订单不存在或已处理")
            checkSms(w, r); complete(w, order)
            mapOf("orderStatus" to order.status, "serialNumber" to order.serialNumber, "requestId" to order.token)
        }
        else -> throw Refused("EJ0000100", "未知接口 $method")
    }

    private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString?.trim().orEmpty()

    private fun JsonObject.int(name: String) = str(name).toIntOrNull() ?: 0

    private fun same(given: String, kept: String, cause: String) {
        if (given.isEmpty() || !given.equals(kept, ignoreCase = true)) throw Refused("EJ0000103", cause)
    }

    private fun order(w: Wallet, r: JsonObject): Order =
        s.orders[r.str("token")]?.takeIf { it.walletId == w.id } ?: throw Refused("EJ0000102", "业务Token无效")

    private fun wallet(w: Wallet) = mapOf("walletId" to w.id, "status" to "SUCCESS", "balance" to w.balance.money()) + identity(w)

    private fun identity(w: Wallet) =
        mapOf("nameDesc" to maskName(w.name), "idCardNoDesc" to maskId(w.idCardNo), "mobileDesc" to maskPhone(w.phone))

    private fun face(w: Wallet) = mapOf("faceScanSwitch" to if (w.faceOpen) "OPEN" else "CLOSE", "walletId" to w.id,
        "merchantId" to w.merchantId, "deviceNo" to w.deviceNo)

    private fun paycodeStatus(w: Wallet) = if (w.paycodeOpen) "OPEN" else "CLOSE"

    private fun card(w: Wallet, c: Card) = mapOf(
        "id" to c.id, "bankCardNumberDesc" to "**** **** **** " + c.number.takeLast(4), "bankCode" to c.bankCode,
        "bankName" to c.bankName, "bankCardType" to c.type, "nameDesc" to maskName(w.name), "bindStatus" to "SUCCESS",
        "phoneNumber" to maskPhone(c.phone), "usable" to true, "active" to true, "defaultCard" to (w.cards.first() === c),
        "availBankCardType" to "ALL", "isSupportCredit" to true, "bankLogoUrl" to "${s.baseUrl}bank/${c.bankCode}/logo.png"
    )

    /** The bank cards and, first, the balance as a card of type BALANCE. */
    private fun payCards(w: Wallet) = listOf(mapOf("id" to "BALANCE", "bankCardType" to "BALANCE", "bankName" to "余额",
        "blance" to w.balance.money(), "usable" to true, "active" to true)) + w.cards.filter { it.bound }.map { card(w, it) }

    private fun orderInfo(w: Wallet, o: Order): Map<String, Any?> {
        if (o.status != "NEW") throw Refused("EJ0000102", "订单已处理")
        return mapOf(
            "tokenStatus" to "VALID", "businessType" to o.type, "requestId" to o.token, "amount" to o.amount.money(),
            "walletId" to w.id, "payAuthType" to o.payAuthType, "hasPassword" to (w.payPassword != null),
            "paymentModel" to o.paymentModel, "availBankCardType" to "ALL", "remark" to o.remark,
            "bindCards" to payCards(w), "authItems" to w.authItems,
            "onlinePayOrder" to mapOf("remark" to o.remark), "appPayOrder" to mapOf("remark" to o.remark),
            "withholdingOrder" to mapOf("feeAmount" to o.fee.money(), "amount" to (o.amount + o.fee).money(),
                "arrivalAmount" to o.amount.money()),
            "wallet" to wallet(w),
            "walletSafety" to mapOf("faceScanSwitch" to if (w.faceOpen) "OPEN" else "CLOSE", "hasFaceScan" to w.hasFace.toString())
        )
    }

    /** Sends a new code to [phone]; the wallet's last code is what WalletServer.lastSmsCode reads. */
    private fun sms(w: Wallet, phone: String): Map<String, Any?> {
        if (phone.isEmpty()) throw Refused("EJ0000103", "钱包未绑定手机号")
        val sms = Sms(UUID.randomUUID().toString().replace("-", ""), w.id, phone, "%06d".format(s.random.nextInt(1000000)))
        s.sms[sms.id] = sms
        s.lastSms[w.id] = sms
        return mapOf("kaptchaId" to sms.id, "cause" to "验证码已发送至${maskPhone(phone)}")
    }

    /** The code of kaptchaId (or, without one, the last code sent to the wallet) must be kaptcha. */
    private fun checkSms(w: Wallet, r: JsonObject) {
        val sms = (if (r.str("kaptchaId").isEmpty()) s.lastSms[w.id] else s.sms[r.str("kaptchaId")])
            ?.takeIf { it.walletId == w.id && !it.used } ?: throw Refused("EJ0000101", "请先获取短信验证码")
        if (sms.code != r.str("kaptcha")) throw Refused("EJ0000101", "短信验证码错误")
        sms.used = true
    }

    /** Issues a new certificate for the wallet on the calling device; the older one stops working. */
    private fun certificate(w: Wallet, r: JsonObject): Map<String, Any?> {
        val deviceNo = r.str("deviceNo").ifEmpty { throw Refused("EJ0000100", "缺少设备号") }
        val keys = ServerCrypto.rsaKeyPair()
        val password = ServerCrypto.md5Hex("5upay-webox-wallet_$deviceNo")
        val pfx = ServerCrypto.pkcs12(keys, s.merchants.getValue(w.merchantId).keys, w.id, password)
        w.certKey = keys.public
        w.deviceNo = deviceNo
        return mapOf("deviceNo" to deviceNo, "cerToken" to UUID.randomUUID().toString(), "pfx" to ServerCrypto.b64(pfx))
    }

    private fun authUser(w: Wallet, r: JsonObject): Map<String, Any?> {
        same(r.str("name"), w.name, "姓名与实名信息不一致")
        same(r.str("idCardNo"), w.idCardNo, "身份证号与实名信息不一致")
        w.authItems.remove("AUTH_USER")
        return authToken(w)
    }

    private fun authToken(w: Wallet): Map<String, Any?> {
        val token = UUID.randomUUID().toString()
        w.authTokens.add(token)
        return mapOf("token" to token, "authStatus" to "SUCCESS")
    }

    private fun ocr(w: Wallet, type: String): Map<String, Any?> = when (type.uppercase(Locale.ROOT)) {
        "BANK_CARD" -> mapOf("orderStatus" to "FAIL", "cause" to "未识别到银行卡，请手动输入")
        else -> mapOf("orderStatus" to "SUCCESS", "cardName" to w.name, "idCardNumber" to w.idCardNo, "cardType" to "ID_CARD")
    }

    private fun setPassword(w: Wallet, r: JsonObject, allowed: Boolean): Map<String, Any?> {
        if (!allowed) throw Refused("EJ0000103", "支付密码已设置")
        val password = r.str("password")
        if (!Regex("\\d{6}").matches(password)) throw Refused("EJ0000100", "支付密码须为6位数字")
        if (password != r.str("confirmPassword")) throw Refused("EJ0000100", "两次输入的密码不一致")
        w.payPassword = password
        w.errorCount = 0
        return mapOf("safeStatus" to "SUCCESS")
    }

    /** A wrong password counts against the wallet; at [maxErrors] the password is locked. */
    private fun checkPassword(w: Wallet, password: String) {
        val kept = w.payPassword ?: throw Refused("EJ0000103", "未设置支付密码")
        if (w.errorCount >= maxErrors) throw Refused("EJ0000302", "支付密码已锁定，请找回密码", mapOf("errorCount" to w.errorCount))
        if (password == kept) {
            w.errorCount = 0
            return
        }
        w.errorCount++
        val cause = if (w.errorCount >= maxErrors) "支付密码已锁定，请找回密码" else "支付密码错误，还可输入${maxErrors - w.errorCount}次"
        throw Refused("EJ0000302", cause, mapOf("errorCount" to w.errorCount, "errorMessage" to cause))
    }

    private fun pendingCard(w: Wallet, id: String) = w.cards.firstOrNull { it.id == id } ?: throw Refused("EJ0000103", "银行卡不存在")

    private fun bindCard(w: Wallet, r: JsonObject): Map<String, Any?> {
        val number = r.str("bankCardNumber").replace(" ", "")
        if (!Regex("\\d{12,19}").matches(number)) throw Refused("EJ0000100", "银行卡号格式错误")
        if (w.cards.any { it.number == number && it.bound }) throw Refused("EJ0000103", "该银行卡已绑定")
        val type = r.str("cardType").ifEmpty { "DEBIT_CARD" }
        val bank = bankOf(number)
        val card = Card("C" + s.random.nextInt(100000000), number, bank.name, bank.code, type, r.str("mobile").ifEmpty { w.phone })
        w.cards.removeIf { it.number == number }
        w.cards.add(card)
        return sms(w, card.phone) + mapOf("bindStatus" to "PROCESS", "bindCardId" to card.id, "bankName" to card.bankName,
            "cardType" to card.type, "needRedirect" to bank.redirect.toString(),
            "bindCardRedirectUrl" to if (bank.redirect) "${s.baseUrl}bank/${bank.code}/bind?bindCardId=${card.id}" else "")
    }

    private fun paycodes(w: Wallet, count: Int): Map<String, Any?> {
        if (!w.paycodeOpen) throw Refused("EJ0000103", "付款码未开通")
        val codes = (1..count.coerceIn(1, 20)).map { "28" + (1..16).map { s.random.nextInt(10) }.joinToString("") }
        codes.forEach { s.paycodes[it] = w.id }
        val expire = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(System.currentTimeMillis() + 3600_000))
        return mapOf("batchId" to UUID.randomUUID().toString(), "expireTime" to expire, "paycodes" to codes)
    }

    private fun paycodeOrder(w: Wallet, paycode: String): Map<String, Any?> {
        if (s.paycodes[paycode] != w.id) throw Refused("EJ0000103", "付款码无效")
        val order = s.paycodeOrders[paycode]?.let { s.orders[it] }
        return mapOf("paycode" to paycode, "token" to order?.token.orEmpty(), "amount" to order?.amount?.money().orEmpty(),
            "merchantName" to if (order == null) "" else s.merchants.getValue(w.merchantId).name)
    }

    /**
     * Pays the order of token with the balance (bindCardId blank or BALANCE) or a bound card,
     * after the pay password when one is sent; an order that needs an SMS code stays PROCESS until
     * the matching xxxSubmitKaptcha call brings the code.
     */
    private fun pay(w: Wallet, r: JsonObject): Map<String, Any?> {
        val order = order(w, r)
        if (order.status != "NEW") throw Refused("EJ0000102", "订单已处理")
        if (r.has("password")) checkPassword(w, r.str("password"))
        val cardId = r.str("bindCardId").ifEmpty { "BALANCE" }
        if (cardId != "BALANCE" && w.cards.none { it.id == cardId && it.bound }) throw Refused("EJ0000103", "银行卡不存在")
        if (cardId == "BALANCE" && order.type == "RECHARGE") throw Refused("EJ0000103", "充值须使用银行卡")
        if (cardId == "BALANCE" && order.type != "RECHARGE" && w.balance < order.amount + order.fee) {
            throw Refused("EJ0000103", "余额不足")
        }
        order.paidWith = cardId
        order.serialNumber = "S" + System.nanoTime()
        if (order.needSms) {
            order.status = "PROCESS"
            return sms(w, w.phone) + mapOf("resultStatus" to "PROCESS", "serialNumber" to order.serialNumber)
        }
        complete(w, order)
        return mapOf("resultStatus" to order.status, "serialNumber" to order.serialNumber)
    }

    private fun complete(w: Wallet, order: Order) {
        val total: BigDecimal = order.amount + order.fee
        if (order.type == "RECHARGE") w.balance += order.amount
        else if (order.paidWith == "BALANCE") w.balance -= total
        order.status = "SUCCESS"
    }
}

// A stand-in for the wallet server, not the real one: a small HTTP server on loopback that keeps
// merchants, wallets, orders, SMS codes, certificates, paycodes and uploaded logs in memory and
// answers the SDK's calls from them, in the SDK's wire protocol (signed and encrypted).
package com.fenretix.stub.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.concurrent.ConcurrentHashMap

/**
 * The stand-in wallet server. [start] opens it on 127.0.0.1 at a free port; the SDK finds it
 * through the system property fenretix.baseUrl = [baseUrl], and each merchant's public key
 * through fenretix.publicKey.<merchantId>, which [addMerchant] sets.
 *
 * Requests are POST wepay/<call> (WalletCalls) and wallet/mobileLog/{config,report}, and GET
 * bank/<code>/... for a bank's logo and binding page (BankCards.kt). A wepay request
 * must carry hmac: the SHA-256 of its signed text, or that digest signed with the key of the
 * wallet's certificate. Calls other than sendCaptcha, generateCert, generateCertBySecretKey,
 * authUser and authSms must be signed. A signed request gets a signed answer encrypted for the
 * wallet's certificate (which a stale certificate cannot read).
 */
class WalletServer private constructor(private val http: HttpServer) {

    companion object {
        /** Calls a wallet may make before it has a certificate, with no signature. */
        private val UNSIGNED_CALLS = setOf("sendCaptcha", "generateCert", "generateCertBySecretKey", "authUser", "authSms")

        fun start(): WalletServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            return WalletServer(http).also { server ->
                http.createContext("/") { server.handle(it) }
                http.createContext("/bank/") { server.bankPage(it) }
                http.start()
            }
        }
    }

    /** One request as the server saw it. */
    data class Request(val call: String, val walletId: String, val encrypted: Boolean, val signed: Boolean)

    private val gson = Gson()
    internal val random = SecureRandom()
    internal val merchants = ConcurrentHashMap<String, Merchant>()
    internal val wallets = ConcurrentHashMap<String, Wallet>()
    internal val orders = ConcurrentHashMap<String, Order>()
    internal val sms = ConcurrentHashMap<String, Sms>()
    internal val lastSms = ConcurrentHashMap<String, Sms>()
    /** Paycode -> wallet id, and paycode -> token of the order a merchant made by scanning it. */
    internal val paycodes = ConcurrentHashMap<String, String>()
    internal val paycodeOrders = ConcurrentHashMap<String, String>()
    private val calls = WalletCalls(this)
    private val logs = mutableListOf<JsonObject>()

    val baseUrl = "http://127.0.0.1:${http.address.port}/"

    /** Every request so far, oldest first. */
    val requests: MutableList<Request> = java.util.Collections.synchronizedList(mutableListOf())

    /** How signed answers are changed: FIELD a signed field, DATA the ciphertext, PLAIN left unsealed. */
    enum class Tamper { FIELD, DATA, PLAIN }

    /** When set, each signed answer is changed as if on the way. */
    @Volatile
    var tamper: Tamper? = null

    fun stop() = http.stop(0)

    /** Adds (or returns) the merchant and publishes its public key to the SDK. */
    fun addMerchant(id: String, name: String = "商户$id"): Merchant = merchants.getOrPut(id) {
        Merchant(id, name).also { System.setProperty("fenretix.publicKey.$id", it.publicKey) }
    }

    /** Adds a wallet of [merchantId] (added too if new); [password] null: no pay password yet. */
    fun addWallet(
        id: String, merchantId: String, phone: String = "13800138000", name: String = "张三",
        idCardNo: String = "110101199001011234", password: String? = null, balance: String = "0.00"
    ): Wallet {
        addMerchant(merchantId)
        return Wallet(id, merchantId, phone, name, idCardNo).also {
            it.payPassword = password
            it.balance = BigDecimal(balance)
            wallets[id] = it
        }
    }

    /** Adds a bound card to the wallet. */
    fun addCard(walletId: String, number: String, bankName: String = "招商银行", type: String = "DEBIT_CARD"): Card {
        val wallet = wallet(walletId)
        return Card("C" + random.nextInt(100000000), number, bankName, "CMB", type, wallet.phone)
            .also { it.bound = true; wallet.cards.add(it) }
    }

    /** Adds the order [token] of [type] (a source name such as RECHARGE or FIRSTSET_PASSWORD). */
    fun addOrder(
        walletId: String, type: String, amount: String = "0.00", needSms: Boolean = false,
        token: String = "T-" + random.nextInt(Int.MAX_VALUE)
    ): Order = Order(token, wallet(walletId).id, type, BigDecimal(amount), needSms).also { orders[token] = it }

    /** A merchant scans [paycode]: an APP_PAY order of [amount] for the owner; its token. */
    fun scanPaycode(paycode: String, amount: String): String {
        val walletId = paycodes[paycode] ?: throw IllegalArgumentException("unknown paycode $paycode")
        return addOrder(walletId, "APP_PAY", amount).token.also { paycodeOrders[paycode] = it }
    }

    fun wallet(id: String): Wallet = wallets[id] ?: throw IllegalArgumentException("unknown wallet $id")

    fun order(token: String): Order? = orders[token]

    /** The last SMS code sent for the wallet (to its phone or a card's), null before any. */
    fun lastSmsCode(walletId: String): String? = lastSms[walletId]?.code

    /** The behaviour tracking switch that wallet/mobileLog/config answers. */
    @Volatile
    var logEnabled = true

    /** Uploaded behaviour records, those that mention [walletId] when given. */
    fun logs(walletId: String? = null): List<JsonObject> =
        synchronized(logs) { logs.filter { walletId == null || it.toString().contains(walletId) } }

    private fun handle(exchange: HttpExchange) {
        exchange.let {
            val path = it.requestURI.path.trimStart('/')
            val text = it.requestBody.readBytes().toString(Charsets.UTF_8)
            val answer = try {
                when {
                    path.startsWith("wepay/") -> wepay(path.removePrefix("wepay/"), it.requestHeaders, text, it.responseHeaders)
                    path == "wallet/mobileLog/config" -> """{"status":"SUCCESS","enable":$logEnabled}"""
                    path == "wallet/mobileLog/report" -> report(text)
                    else -> null
                }
            } catch (e: Exception) {
                refusal(Refused("EJ0000100", "请求无法处理: ${e.message}")).toString()
            }
            val bytes = (answer ?: "").toByteArray()
            it.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            it.sendResponseHeaders(if (answer == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) it.responseBody.write(bytes)
            it.close()
        }
    }

    private fun report(text: String): String {
        val records = JsonParser.parseString(text).asJsonObject.getAsJsonArray("records")?.map { it.asJsonObject }.orEmpty()
        synchronized(logs) { logs.addAll(records) }
        return """{"status":"SUCCESS","count":${records.size}}"""
    }

    private fun refusal(e: Refused) = JsonObject().apply {
        addProperty("status", "FAIL")
        addProperty("code", e.code)
        addProperty("cause", e.reason)
        e.extra.forEach { (name, value) -> add(name, gson.toJsonTree(value)) }
    }

    private fun wepay(call: String, headers: Headers, text: String, out: Headers): String {
        if (headers.getFirst("terminateOperation") == "1") {
            out.set("terminateOperation", "1")
            return refusal(Refused("EJ0000100", "请求签名失败")).toString()
        }
        val merchant = merchants[headers.getFirst("merchantId").orEmpty()] ?: return refusal(Refused("EJ0000100", "商户不存在")).toString()
        val encryptKey = headers.getFirst("encryptKey")
        val json = JsonParser.parseString(
            if (encryptKey == null) text else ServerCrypto.aesDecrypt(ServerCrypto.rsaDecrypt(merchant.keys.private, encryptKey), text)
        ).asJsonObject
        val walletId = json.get("walletId")?.asString.orEmpty()
        val wallet = wallets[walletId]?.takeIf { it.merchantId == merchant.id }
        val digest = ServerCrypto.sha256Hex(ServerCrypto.orderString(json))
        val hmac = json.get("hmac")?.asString.orEmpty()
        val certKey = wallet?.certKey
        val signed = certKey != null && hmac != digest && ServerCrypto.verify(certKey, digest, hmac)
        requests.add(Request(call, walletId, encryptKey != null, signed))
        val envelope = synchronized(this) {
            try {
                when {
                    wallet == null -> throw Refused("EJ0000103", "钱包不存在")
                    hmac != digest && !signed -> throw Refused("EJ0000998", "证书已失效，请重新安装证书")
                    !signed && call !in UNSIGNED_CALLS -> throw Refused("EJ0000100", "请求须以钱包证书签名")
                }
                (gson.toJsonTree(calls.call(call, wallet!!, json)) as JsonObject).apply {
                    if (!has("status")) addProperty("status", "SUCCESS")
                }
            } catch (e: Refused) {
                refusal(e)
            }
        }
        // A signed request's answer, a refusal too, is sealed for the certificate the server knows
        return if (certKey != null && hmac != digest && tamper != Tamper.PLAIN) seal(merchant, wallet!!, envelope, out) else envelope.toString()
    }

    /** Signs [envelope] with the merchant's key and encrypts it for the wallet's certificate. */
    private fun seal(merchant: Merchant, wallet: Wallet, envelope: JsonObject, out: Headers): String {
        envelope.addProperty("hmac", ServerCrypto.sign(merchant.keys.private, ServerCrypto.sha256Hex(ServerCrypto.orderString(envelope))))
        if (tamper == Tamper.FIELD) envelope.addProperty("cause", "tampered")
        val aesKey = ServerCrypto.aesKey()
        out.set("merchantId", merchant.id)
        out.set("walletId", wallet.id)
        out.set("encryptKey", ServerCrypto.rsaEncrypt(wallet.certKey!!, aesKey))
        val data = ServerCrypto.aesEncrypt(aesKey, envelope.toString())
            .let { if (tamper == Tamper.DATA) it.replaceRange(20, 21, if (it[20] == 'A') "B" else "A") else it }
        return JsonObject().apply { addProperty("data", data) }.toString()
    }
}

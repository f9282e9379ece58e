// Part of the stand-in for the wallet server (see WalletServer.kt), not the real one.
package com.fenretix.stub.server

import com.sun.net.httpserver.HttpExchange
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** A bank the stand-in knows; [redirect]: cards are bound on the bank's own page. */
internal class Bank(val code: String, val name: String, val redirect: Boolean = false)

/** The bank of a card number, by its first six digits. */
internal fun bankOf(number: String) = when (number.take(6)) {
    "622588" -> Bank("CMB", "招商银行")
    "622848" -> Bank("ABC", "农业银行", redirect = true)
    else -> Bank("TEST", "测试银行")
}

private val logo: ByteArray by lazy {
    ByteArrayOutputStream().also { ImageIO.write(BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
}

/** GET bank/<code>/logo.png: the bank's logo; bank/<code>/bind: its card binding page. Each is a request. */
internal fun WalletServer.bankPage(exchange: HttpExchange) = exchange.let {
    val path = it.requestURI.path.trimStart('/')
    requests.add(WalletServer.Request(path, "", encrypted = false, signed = false))
    val body = if (path.endsWith("/logo.png")) logo else "<html><body>${path.split('/')[1]}</body></html>".toByteArray()
    it.responseHeaders.set("Content-Type", if (body === logo) "image/png" else "text/html; charset=utf-8")
    it.sendResponseHeaders(200, body.size.toLong())
    it.responseBody.write(body)
    it.close()
}

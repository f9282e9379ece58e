package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import java.util.Random

/** A plain drawn bar code of [code]'s digits: four bars a digit, with start and end guards. */
internal fun barcodeImage(code: String): Bitmap {
    val bits = "101" + code.map { Integer.toBinaryString(16 + ((it - '0') and 15)).substring(1) }.joinToString("0") + "101"
    return draw(bits.length * 2, 60) { x, _ -> bits[x / 2] == '1' }
}

/** A QR-like square of modules drawn from [code], with the three corner marks. */
internal fun qrcodeImage(code: String, size: Int = 21, scale: Int = 8): Bitmap {
    val random = Random(code.hashCode().toLong())
    val modules = BooleanArray(size * size) { random.nextBoolean() }
    fun mark(x: Int, y: Int): Boolean? {
        val cx = if (x < 8) 3 else if (x >= size - 8) size - 4 else return null
        val cy = if (y < 8) 3 else if (y >= size - 8) size - 4 else return null
        if (cx == size - 4 && cy == size - 4) return null
        val d = maxOf(Math.abs(x - cx), Math.abs(y - cy))
        return d != 2 && d != 4
    }
    return draw(size * scale, size * scale) { x, y -> mark(x / scale, y / scale) ?: modules[y / scale * size + x / scale] }
}

private fun draw(width: Int, height: Int, black: (Int, Int) -> Boolean): Bitmap {
    val pixels = IntArray(width * height) { if (black(it % width, it / width)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
}

/*
 * Renders a code string as a black-on-white ARGB bitmap through ZXing; the two public functions
 * fix the format and the asked size, and draw does the work.
 */
package com.fenretix.sdk.wepay.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

/** [code] as a CODE_128 bar code a scanner reads (ZXing, with its quiet zone). */
internal fun barcodeImage(code: String): Bitmap = draw(code, BarcodeFormat.CODE_128, 600, 160)

/** [code] as a QR code a scanner reads (ZXing, with its quiet zone). */
internal fun qrcodeImage(code: String): Bitmap = draw(code, BarcodeFormat.QR_CODE, 400, 400)

private fun draw(code: String, format: BarcodeFormat, width: Int, height: Int): Bitmap {
    val matrix = MultiFormatWriter().encode(code, format, width, height)
    // Pixels run row by row, so index it maps to x = it % width and y = it / width; with width
    // 600, index 601 is (1, 1).
    val pixels = IntArray(matrix.width * matrix.height) { if (matrix[it % matrix.width, it / matrix.width]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

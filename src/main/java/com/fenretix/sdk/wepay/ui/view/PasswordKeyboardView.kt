/*
 * Builds a grid of digit keys and a delete key, each a TextView whose click edits the attached
 * EditText's text directly. The digit order is fixed once, when the view is constructed, from the
 * config. The init block lays the keys out row by row. Key presses go through press, which does
 * nothing until input is set.
 */
package com.fenretix.sdk.wepay.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.pay.flow.chain.SdkConfig
import com.fenretix.sdkex.wepay.R

/**
 * The SDK's password keyboard: ten digit keys in rows of three (1 to 9, then 0 below them) and a
 * delete key, typing into [input]. While SdkConfig.DEFAULTS.useRandomKeyboard is on
 * (WalletPay.setRandomKeyboard) each keyboard takes the digits in a new shuffled order.
 */
class PasswordKeyboardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    companion object {
        /**
         * Label and tag of the delete key. press compares against it to tell deleting from typing,
         * and key uses it to pick the smaller text size.
         */
        private const val DELETE = "删除"
    }

    /** The digits on the keys, in the keys' order; each digit key is tagged with its digit. */
    val digits: List<String> = "1234567890".map { it.toString() }
            .let { if (SdkConfig.DEFAULTS.useRandomKeyboard) it.shuffled() else it }

    /** The field the keys type into. */
    var input: EditText? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.wbx_sdk_color_divider))
        // Key height is 52 dp in pixels, so 104 px at density 2.0. The nine digits, an empty
        // label, the tenth digit and DELETE make 12 labels, chunked into four rows of three; the
        // last row is a blank cell, the tenth digit and delete.
        val height = (52 * resources.displayMetrics.density).toInt()
        (digits.take(9) + "" + digits[9] + DELETE).chunked(3).forEach { row ->
            val rowView = LinearLayout(context)
            // Width 0 with weight 1 gives each key an equal third of its row. The 1 px margins let
            // the divider-coloured background show through as grid lines.
            row.forEach { rowView.addView(key(it), LayoutParams(0, height, 1f).apply { setMargins(1, 1, 1, 1) }) }
            addView(rowView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun key(text: String) = TextView(context).apply {
        this.text = text
        tag = text
        gravity = Gravity.CENTER
        textSize = if (text == DELETE) 15f else 22f
        setTextColor(ContextCompat.getColor(context, R.color.wbx_sdk_color_text))
        setBackgroundColor(Color.WHITE)
        // The empty label gets no click listener, so the blank cell in the last row does nothing.
        if (text.isNotEmpty()) setOnClickListener { press(text) }
    }

    private fun press(key: String) {
        val text = input?.text ?: return
        // Any key other than DELETE appends its label. DELETE removes the last character, and on
        // an empty field it matches no branch and does nothing.
        when {
            key != DELETE -> text.append(key)
            text.isNotEmpty() -> text.delete(text.length - 1, text.length)
        }
    }
}

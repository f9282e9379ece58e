/*
 * Validates typed fields with whole-string regular expressions; null never passes.
 */
package com.fenretix.sdk.wepay.ui.base

/**
 * Checks of what a person typed, made before anything is sent.
 */
internal object InputRules {

    private val payPassword = Regex("\\d{6}")
    private val smsCode = Regex("\\d{4,8}")
    private val idCardNo = Regex("\\d{17}[\\dXx]")
    private val phone = Regex("1\\d{10}")
    private val cardNo = Regex("\\d{12,19}")

    /**
     * The pay password is not trimmed, so a space around the six digits fails.
     */
    fun isPayPassword(text: CharSequence?) = text != null && payPassword.matches(text)

    fun isSmsCode(text: CharSequence?) = text != null && smsCode.matches(text.trim())

    fun isRealName(text: CharSequence?) = !text.isNullOrBlank()

    fun isIdCardNo(text: CharSequence?) = text != null && idCardNo.matches(text.trim())

    fun isPhone(text: CharSequence?) = text != null && phone.matches(text.trim())

    /**
     * All whitespace is removed first, so 6222 0212 3456 7890 passes as 16 digits.
     */
    fun isCardNo(text: CharSequence?) = text != null && cardNo.matches(text.replace(Regex("\\s"), ""))
}

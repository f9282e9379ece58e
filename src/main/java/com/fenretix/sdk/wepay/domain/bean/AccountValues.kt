/*
 * Converts the amount strings the server sends into numbers and into two-decimal text for the
 * pages. Every conversion goes through amountOf, which strips commas and spaces and falls back to
 * zero. The balance card is checked against an order amount with BigDecimal, so the comparison is
 * exact in decimal.
 */
@file:JvmName("AccountValues")

package com.fenretix.sdk.wepay.domain.bean

import java.math.BigDecimal
import java.math.RoundingMode

/*
 * 金额换算: the amounts the server sends as text ("1,234.5", "12.30", "") as numbers and as the
 * two-decimal text the pages show.
 */

/** The amount in [text] (thousands separators and blanks ignored); 0 when there is none. */
private fun amountOf(text: String?): BigDecimal =
    text?.replace(",", "")?.replace(" ", "")?.toBigDecimalOrNull() ?: BigDecimal.ZERO

/**
 * Rounds half up to two places and never uses exponent form: 12.345 gives "12.35" and 1E+3 gives
 * "1000.00".
 */
private fun BigDecimal.toDesc(): String = setScale(2, RoundingMode.HALF_UP).toPlainString()

/** 订单金额 */
fun ValidateAndQueryInfoResultBean.toAmountValue(): Double = amountOf(amount).toDouble()

/** 钱包余额, as "0.00" text */
fun ValidateAndQueryInfoResultBean.toBalance(): String = amountOf(wallet.balance).toDesc()

/** 钱包余额 */
fun ValidateAndQueryInfoResultBean.toBalanceValue(): Double = amountOf(wallet.balance).toDouble()

/** 手续费 of the withholding order, as "0.00" text */
fun ValidateAndQueryInfoResultBean.toFeeAmount(): String = amountOf(withholdingOrder.feeAmount).toDesc()

/**
 * The card as it can pay an order of [amountValue]: the balance "card" (CardType.BALANCE) is
 * usable only while its balance covers the amount, and isBalanceFoot (余额足) tells whether it
 * does; a bank card is returned as it is.
 */
fun CardBean.copyBeanByBalanceType(amountValue: Double): CardBean {
    if (bankCardType != CardType.BALANCE) return this
    // BigDecimal comparison ignores scale, so a balance of "1,000.00" covers 999.99 and exactly
    // 1000.0 as well.
    val enough = amountOf(balance) >= BigDecimal.valueOf(amountValue)
    return copy(
        isBalanceFoot = enough,
        usable = usable && enough,
        usableMessage = if (enough) usableMessage else "余额不足"
    )
}

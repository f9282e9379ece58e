/*
 * Holds a withholding order's fee, amount and arrival amount as strings; empty() sets all three
 * from String.empty().
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.extentions.empty

data class WithholdingOrderBean(
  val feeAmount: String,
  val amount: String,
  val arrivalAmount: String

) {

  companion object {
    fun empty(): WithholdingOrderBean {
      return WithholdingOrderBean(
        String.empty(), String.empty(),
        String.empty()
      )
    }
  }
}

/*
 * Holds one wallet query result as immutable strings plus a MerchantStatus, with a factory for a
 * blank instance.
 */
package com.fenretix.sdk.wepay.domain.bean

import com.fenretix.sdk.wepay.base.extentions.empty

data class WalletResultBean(
  val walletId: String,
  val status: MerchantStatus,
  val balance: String,
  val cause: String,
  val idCardNoDesc: String,
  val nameDesc: String,
  val mobileDesc: String
) {

  companion object {

    /**
     * Sets every string field from String.empty() and the status to MerchantStatus.UNKNOWN.
     */
    fun empty(): WalletResultBean {
      return WalletResultBean(
        String.empty(), MerchantStatus.UNKNOWN, String.empty(), String.empty(),
        String.empty(), String.empty(), String.empty()
      )
    }
  }
}

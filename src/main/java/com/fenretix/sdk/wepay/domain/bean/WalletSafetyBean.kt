/*
 * Carries two face-scan setting strings and implements Parcelable by hand, so writeToParcel and
 * CREATOR must handle the fields in the same order.
 */
package com.fenretix.sdk.wepay.domain.bean

import android.os.Parcel
import android.os.Parcelable

import com.fenretix.sdk.wepay.base.extentions.empty

data class WalletSafetyBean(
  val faceScanSwitch: String,
  val hasFaceScan: String
) : Parcelable {

  /**
   * Writes faceScanSwitch first, then hasFaceScan; changing this order without changing
   * createFromParcel swaps the two values.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(faceScanSwitch)
    parcel.writeString(hasFaceScan)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {

    fun enable(): WalletSafetyBean {
      return WalletSafetyBean("OPEN", "true")
    }

    fun empty(): WalletSafetyBean {
      return WalletSafetyBean(
        String.empty(),
        String.empty()
      )
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<WalletSafetyBean> {
      // Reads both strings in write order; !! throws if a null string comes back from the Parcel.
      override fun createFromParcel(parcel: Parcel): WalletSafetyBean {
        return WalletSafetyBean(
          parcel.readString()!!,
          parcel.readString()!!
        )
      }

      override fun newArray(size: Int): Array<WalletSafetyBean?> {
        return arrayOfNulls(size)
      }
    }
  }
}

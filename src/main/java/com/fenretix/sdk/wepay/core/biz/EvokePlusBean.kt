/*
 * Bundles the token check's four parts into one Parcelable. writeToParcel writes each part as a
 * nested parcelable, and CREATOR reads them back in the same order with this class's loader.
 */
package com.fenretix.sdk.wepay.core.biz

import android.os.Parcel
import android.os.Parcelable
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean

/** What the token check tells about the order, the owner and the wallet's safety settings. */
data class EvokePlusBean(
    val accountInfo: AccountInfo,
    val userInfo: UserInfo,
    val walletSafety: WalletSafetyBean,
    val paymentInfo: PaymentInfo
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(accountInfo, flags)
        dest.writeParcelable(userInfo, flags)
        dest.writeParcelable(walletSafety, flags)
        dest.writeParcelable(paymentInfo, flags)
    }

    companion object CREATOR : Parcelable.Creator<EvokePlusBean> {
        override fun createFromParcel(source: Parcel): EvokePlusBean {
            // One loader serves all four reads. Each !! throws if a part comes back null, since
            // every field is non-null.
            val loader = EvokePlusBean::class.java.classLoader
            // The read order must match writeToParcel: account, user, safety, then payment.
            return EvokePlusBean(
                source.readParcelable(loader)!!, source.readParcelable(loader)!!,
                source.readParcelable(loader)!!, source.readParcelable(loader)!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<EvokePlusBean>(size)
    }
}

/*
 * Parcelable value carrying an order's amount, the balance and the payment options. writeToParcel
 * and createFromParcel must use the same field order and encoding: booleans as the ints 1 and 0,
 * and the card list through CardBean.CREATOR. empty() supplies an instance with zero amounts,
 * empty strings, no cards and every flag false.
 */
package com.fenretix.sdk.wepay.core.biz

import android.os.Parcel
import android.os.Parcelable
import com.fenretix.sdk.wepay.domain.bean.CardBean

/** The amount of the order and what the wallet can pay it with. */
data class AccountInfo(
    val amountDesc: String,
    val amountValue: Double,
    val balanceDesc: String,
    val balanceValue: Double,
    val thirdCards: String,
    val paymentModelBalance: Boolean,
    val bankAllChannelAllow: Boolean,
    val poundageDesc: String,
    val bindCards: List<CardBean>,
    val isInternationalCard: Boolean
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The field order here is the parcel format. Adding or reordering a field needs the same
     * change in createFromParcel, or later values are read from the wrong positions.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(amountDesc)
        dest.writeDouble(amountValue)
        dest.writeString(balanceDesc)
        dest.writeDouble(balanceValue)
        dest.writeString(thirdCards)
        // Written as 1 or 0 and read back as == 1, so any other int reads as false.
        dest.writeInt(if (paymentModelBalance) 1 else 0)
        dest.writeInt(if (bankAllChannelAllow) 1 else 0)
        dest.writeString(poundageDesc)
        dest.writeTypedList(bindCards)
        dest.writeInt(if (isInternationalCard) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AccountInfo> {
        fun empty() = AccountInfo("", 0.0, "", 0.0, "", false, false, "", emptyList(), false)

        /**
         * A null from readString becomes "" and a null card list becomes empty, so a round trip
         * never yields null fields.
         */
        override fun createFromParcel(source: Parcel) = AccountInfo(
            source.readString().orEmpty(), source.readDouble(), source.readString().orEmpty(), source.readDouble(),
            source.readString().orEmpty(), source.readInt() == 1, source.readInt() == 1, source.readString().orEmpty(),
            source.createTypedArrayList(CardBean.CREATOR).orEmpty(), source.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<AccountInfo>(size)
    }
}

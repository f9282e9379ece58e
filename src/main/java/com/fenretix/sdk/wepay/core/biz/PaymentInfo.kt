/*
 * Flattens the payment page's options into a Parcel field by field. Enums go as their names, the
 * eight strings go in declaration order and the two booleans go as ints; CREATOR reads them back
 * in exactly that order.
 */
package com.fenretix.sdk.wepay.core.biz

import android.os.Parcel
import android.os.Parcelable
import com.fenretix.sdk.wepay.domain.bean.TransferPayType

/** How the order may be paid and what the payment page shows of it. */
data class PaymentInfo(
    val transPayType: TransferPayType,
    val cardAddDesc: String,
    val promoterDesc: String,
    val limitModelDesc: String,
    val saveAmountDesc: String,
    val deliveryDesc: String,
    val deliveryCost: String,
    val remark: String,
    val rewardSourceDesc: String,
    val isLimit: Boolean,
    val isShowRemarks: Boolean,
    val bindCardStatus: BindCardStatus
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Sent by name, so the reader's valueOf throws if the name is not a TransferPayType
        // constant. bindCardStatus travels the same way.
        dest.writeString(transPayType.name)
        listOf(cardAddDesc, promoterDesc, limitModelDesc, saveAmountDesc, deliveryDesc, deliveryCost, remark, rewardSourceDesc)
            .forEach { dest.writeString(it) }
        // Written as 1 or 0; the reader takes only 1 as true.
        dest.writeInt(if (isLimit) 1 else 0)
        dest.writeInt(if (isShowRemarks) 1 else 0)
        dest.writeString(bindCardStatus.name)
    }

    companion object CREATOR : Parcelable.Creator<PaymentInfo> {
        /**
         * The eleven reads follow the write order exactly, and a null string comes back as empty
         * through orEmpty.
         */
        override fun createFromParcel(source: Parcel) = PaymentInfo(
            TransferPayType.valueOf(source.readString()!!),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(),
            source.readString().orEmpty(), source.readString().orEmpty(),
            source.readInt() == 1, source.readInt() == 1, BindCardStatus.valueOf(source.readString()!!)
        )

        override fun newArray(size: Int) = arrayOfNulls<PaymentInfo>(size)
    }
}

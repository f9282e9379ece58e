/*
 * Holds one card record and moves it through an Android Parcel. writeToParcel and
 * Creator.createFromParcel form a matched pair: fields go out and come back in one fixed sequence,
 * enums travel as their names and booleans as ints. Any field that is added or reordered must
 * therefore change on both sides together.
 */
package com.fenretix.sdk.wepay.domain.bean

import android.os.Parcel
import android.os.Parcelable

import com.fenretix.sdk.wepay.base.extentions.empty

/**
 * cardName is the only mutable field and defaults to String.empty(), yet it is still written to
 * and restored from the parcel.
 */
data class CardBean(
    val id: String,
    val bankCardNumberDesc: String,
    val bankCode: String,
    val nameDesc: String,
    val bankCardType: CardType,
    val bankName: String,
    val bindStatus: String,
    val bankLogo: String,
    val bankLogoUrl: String,
    val memberId: String,
    val phoneNumber: String,
    val usableMessage: String,
    val balance: String,
    val availBankCardType: AvailBankCardType,
    val createDateTime: Long,
    val active: Boolean,
    val defaultCard: Boolean,
    val isBalanceFoot: Boolean,
    val isSupportCredit: Boolean,
    val usable: Boolean,
    val needKaptcha: Boolean,
    var cardName: String = String.empty()
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes in exactly the sequence createFromParcel reads, because a Parcel carries no field
     * tags and a mismatch silently shifts every later value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(bankCardNumberDesc)
        parcel.writeString(bankCode)
        parcel.writeString(nameDesc)
        // Enums are stored by name, so renaming a constant breaks reading a parcel written under
        // the old name.
        parcel.writeString(bankCardType.name)
        parcel.writeString(bankName)
        parcel.writeString(bindStatus)
        parcel.writeString(bankLogo)
        parcel.writeString(bankLogoUrl)
        parcel.writeString(memberId)
        parcel.writeString(phoneNumber)
        parcel.writeString(usableMessage)
        parcel.writeString(balance)
        parcel.writeString(availBankCardType.name)
        parcel.writeLong(createDateTime)
        // Each boolean is written as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (defaultCard) 1 else 0)
        parcel.writeInt(if (isBalanceFoot) 1 else 0)
        parcel.writeInt(if (isSupportCredit) 1 else 0)
        parcel.writeInt(if (usable) 1 else 0)
        parcel.writeInt(if (needKaptcha) 1 else 0)
        parcel.writeString(cardName)
    }

    class Creator : Parcelable.Creator<CardBean> {
        override fun createFromParcel(parcel: Parcel): CardBean {
            // Each readString()!! throws NullPointerException if the parcel holds null at that
            // spot, and valueOf throws IllegalArgumentException for a name not in the enum.
            return CardBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                CardType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                AvailBankCardType.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CardBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardBean> = Creator()
    }
}

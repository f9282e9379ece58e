/*
 * Carries the text fields of a card recognition result and lets Android pass it between components
 * as a Parcel. writeToParcel writes every field as a string, and writes the two enums by their
 * names. Creator reads them back in that same sequence, so any added, removed or reordered field
 * must change both places together.
 */
package com.fenretix.sdk.wepay.domain.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 描述：身份证或银行卡识别的结果数据
 */
data class OcrResultBean(
    val address: String,
    val bankCardNumber: String,
    val bankIdentificationNumber: String,
    val bankName: String,
    val birthday: String,
    val cardName: String,
    val cardType: CardType,
    val idCardNumber: String,
    val issue: String,
    val nation: String,
    val orderStatus: MerchantStatus,
    val cause: String,
    val period: String,
    val sex: String,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrResultBean> = Creator()
    }

    class Creator : Parcelable.Creator<OcrResultBean> {
        /**
         * Reads strictly by position: the seventh string must be a CardType name and the eleventh
         * a MerchantStatus name, or valueOf throws; a null string throws at !!.
         */
        override fun createFromParcel(parcel: Parcel) = OcrResultBean(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            CardType.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            MerchantStatus.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
        )

        override fun newArray(size: Int): Array<OcrResultBean?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(bankCardNumber)
        parcel.writeString(bankIdentificationNumber)
        parcel.writeString(bankName)
        parcel.writeString(birthday)
        parcel.writeString(cardName)
        parcel.writeString(cardType.name)
        parcel.writeString(idCardNumber)
        parcel.writeString(issue)
        parcel.writeString(nation)
        parcel.writeString(orderStatus.name)
        parcel.writeString(cause)
        parcel.writeString(period)
        parcel.writeString(sex)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents() = 0
}

/*
 * Parcels the masked owner details as four strings in declaration order. CREATOR reads them back
 * in that order and turns any null into an empty string.
 */
package com.fenretix.sdk.wepay.core.biz

import android.os.Parcel
import android.os.Parcelable

/** The wallet owner as the server shows them (masked). */
data class UserInfo(val name: String, val mobile: String, val idCardNo: String, val icon: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(mobile)
        dest.writeString(idCardNo)
        dest.writeString(icon)
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        /**
         * Reads must stay in write order (name, mobile, idCardNo, icon); swapping one shifts every
         * later field.
         */
        override fun createFromParcel(source: Parcel) = UserInfo(
            source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty(), source.readString().orEmpty()
        )

        override fun newArray(size: Int) = arrayOfNulls<UserInfo>(size)
    }
}

/*
 * Carries a flow's start data, and what its steps learn, between pages as one Parcelable.
 * writeToParcel writes the fifteen fields in declaration order. Enums go by name, except authType,
 * which writes itself as its ordinal; booleans go as 1 or 0 and bizPlus as a nullable parcelable.
 * CREATOR reads them back in the same order.
 */
package com.fenretix.sdk.wepay.core.meta

import android.os.Parcel
import android.os.Parcelable
import com.fenretix.sdk.wepay.core.biz.EvokePlusBean
import com.fenretix.sdk.wepay.net.bean.PayAuthType

/**
 * What a flow was evoked with (merchant, wallet, token, request) and what it learns on the way.
 */
data class Evoke(
    val authType: FenretixBizCode = FenretixBizCode.UNKNOWN,
    /** 钱包ID */
    val walletId: String = "",
    /** 业务token */
    val token: String = "",
    /** 商户编号 */
    val merchantId: String = "",
    val payAuthType: PayAuthType = PayAuthType.UNKNOWN,
    val bizPlus: EvokePlusBean? = null,
    val certStatus: CertStatus = CertStatus.INSTALL,
    val isOpenServiceAuthPage: Boolean = false,
    val isAddCardListener: Boolean = false,
    val isDirectTriggerService: Boolean = false,
    val checkPaycodeType: CheckPaycodeType = CheckPaycodeType.UNKNOWN,
    val endPoint: String = "",
    val paycodeIndex: Int = -1,
    /** 业务流水id */
    val transId: String = "",
    val deviceSign: String = ""
) : Parcelable {

    /**
     * Host entry form: requestId becomes transId and every other field keeps its default, for
     * example payAuthType UNKNOWN and certStatus INSTALL.
     */
    constructor(merchantId: String, walletId: String, token: String, requestId: String) :
            this(walletId = walletId, token = token, merchantId = merchantId, transId = requestId)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(authType, flags)
        dest.writeString(walletId)
        dest.writeString(token)
        dest.writeString(merchantId)
        // Sent by name, so the reader's valueOf throws on a name it does not know; certStatus and
        // checkPaycodeType travel the same way.
        dest.writeString(payAuthType.name)
        // May be null; writeParcelable records that, so the reader gets null back.
        dest.writeParcelable(bizPlus, flags)
        dest.writeString(certStatus.name)
        dest.writeInt(if (isOpenServiceAuthPage) 1 else 0)
        dest.writeInt(if (isAddCardListener) 1 else 0)
        dest.writeInt(if (isDirectTriggerService) 1 else 0)
        dest.writeString(checkPaycodeType.name)
        dest.writeString(endPoint)
        // Written as is, so the default -1 comes back as -1.
        dest.writeInt(paycodeIndex)
        dest.writeString(transId)
        dest.writeString(deviceSign)
    }

    companion object CREATOR : Parcelable.Creator<Evoke> {
        /**
         * Every read must keep the write order. A null authType falls back to UNKNOWN and null
         * strings become empty.
         */
        override fun createFromParcel(source: Parcel) = Evoke(
            source.readParcelable(FenretixBizCode::class.java.classLoader) ?: FenretixBizCode.UNKNOWN,
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            source.readString().orEmpty(),
            PayAuthType.valueOf(source.readString()!!),
            source.readParcelable(EvokePlusBean::class.java.classLoader),
            CertStatus.valueOf(source.readString()!!),
            source.readInt() == 1,
            source.readInt() == 1,
            source.readInt() == 1,
            CheckPaycodeType.valueOf(source.readString()!!),
            source.readString().orEmpty(),
            source.readInt(),
            source.readString().orEmpty(),
            source.readString().orEmpty()
        )

        override fun newArray(size: Int) = arrayOfNulls<Evoke>(size)
    }
}

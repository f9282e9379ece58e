/*
 * Ties each flow step code to the service class that runs it and to the page classes that belong
 * to it, and parcels a code as its ordinal alone. Three shared arrays group the cashier,
 * certificate and face pages, and the codes spread them in with *, so several codes list the same
 * set. Codes given no page classes, such as VALUE_ADDED, AUTO_CHECK_CER, UNKNOWN and SKIP, get an
 * empty pageClasses array.
 */
package com.fenretix.sdk.wepay.core.meta

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import app.pay.flow.chain.AddBankCardBizService
import app.pay.flow.chain.AuthenticationBizService
import app.pay.flow.chain.BindBizService
import app.pay.flow.chain.CertVerifyBizService
import app.pay.flow.chain.CheckPwdBizService
import app.pay.flow.chain.DefaultBizService
import app.pay.flow.chain.FindPasswordBizService
import app.pay.flow.chain.ManualCertificateBizService
import app.pay.flow.chain.NoopBizService
import app.pay.flow.chain.PaycodePageBizService
import app.pay.flow.chain.PaymentFlowService
import app.pay.flow.chain.PaymentProcessorBizService
import app.pay.flow.chain.ProcessorRegistry
import app.pay.flow.chain.QueryBizService
import app.pay.flow.chain.ResultPageBizService
import app.pay.flow.chain.SetPasswordBizService
import app.pay.flow.chain.SettingPageBizService
import app.pay.flow.chain.SmsVerifyBizService
import app.pay.flow.chain.SuccessBizService
import app.pay.flow.chain.TransferBizService
import app.pay.flow.chain.UploadIdCardBizService
import app.pay.flow.chain.UserInfoBizService
import app.pay.flow.chain.ValidatePasswordBizService
import app.pay.flow.chain.WithdrawBizService
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.access.AccessSafetyOpenFaceBizService
import com.fenretix.sdk.wepay.core.biz.kernel.auth.AuthPersonBizService
import com.fenretix.sdk.wepay.core.biz.kernel.cer.AutoCheckCerBizService
import com.fenretix.sdk.wepay.features.payment.ForcePasswordPaymentActivity
import com.fenretix.sdk.wepay.features.payment.ForceScanFacePaymentActivity
import com.fenretix.sdk.wepay.features.payment.OptionalPaymentActivity
import com.fenretix.sdk.wepay.features.validate.ValidatePasswordActivity
import com.fenretix.sdk.wepay.other.liveness.silent.WbxSilentLivenessActivity
import com.fenretix.sdk.wepay.ui.activity.AddBankCardActivity
import com.fenretix.sdk.wepay.ui.activity.AuthImageSourceActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationActivity
import com.fenretix.sdk.wepay.ui.activity.AuthenticationPhoneActivity
import com.fenretix.sdk.wepay.ui.activity.BankCardActivity
import com.fenretix.sdk.wepay.ui.activity.BindCardWebActivity
import com.fenretix.sdk.wepay.ui.activity.CameraActivity
import com.fenretix.sdk.wepay.ui.activity.CertificateActivity
import com.fenretix.sdk.wepay.ui.activity.CheckPwdActivity
import com.fenretix.sdk.wepay.ui.activity.FaceActivity
import com.fenretix.sdk.wepay.ui.activity.FindPasswordActivity
import com.fenretix.sdk.wepay.ui.activity.H5Activity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeActivity
import com.fenretix.sdk.wepay.ui.activity.OwnPaycodeBottomFunctionDialogActivity
import com.fenretix.sdk.wepay.ui.activity.QrcodeDetailActivity
import com.fenretix.sdk.wepay.ui.activity.ResultActivity
import com.fenretix.sdk.wepay.ui.activity.SetPwdActivity
import com.fenretix.sdk.wepay.ui.activity.SettingActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardActivity
import com.fenretix.sdk.wepay.ui.activity.UploadIdCardResultActivity
import com.fenretix.sdk.wepay.ui.activity.UserInfoActivity

/**
 * The six cashier codes spread this in, so all of them share the same three payment pages.
 */
private val PAYMENT_PAGES = arrayOf<Class<out Activity>>(
    ForcePasswordPaymentActivity::class.java, ForceScanFacePaymentActivity::class.java, OptionalPaymentActivity::class.java
)
/**
 * Certificate page shared by VERIFY_CERT and MANUAL_CHECK_CER.
 */
private val CERT_PAGES = arrayOf<Class<out Activity>>(CertificateActivity::class.java)
/**
 * Both liveness pages, shared by AUTH_PERSON and CHECK_SAFE_SCAN_FACE.
 */
private val FACE_PAGES = arrayOf<Class<out Activity>>(WbxSilentLivenessActivity::class.java, FaceActivity::class.java)

/**
 * 业务编码: each step of a flow, the service that runs it and the pages it opens. The first six are
 * the cashier (payment) codes; BizChainProcessor relies on their ordinals 0..5.
 */
enum class FenretixBizCode(
    val serviceCls: Class<out BaseBizService>,
    vararg val pageClasses: Class<out Activity>
) : Parcelable {
    // Constant order is the parcel form, because each code travels as its ordinal. A constant
    // inserted or moved anywhere shifts the ordinal of every later one and changes which code a
    // written int reads back as. Here RECHARGE is 0, AUTH_PERSON 17, ACCESS_EVOKE_RESULT 22 and
    // SKIP 26.
    RECHARGE(PaymentFlowService::class.java, *PAYMENT_PAGES),
    TRANSFER(BindBizService::class.java, *PAYMENT_PAGES),
    WITHHOLDING(WithdrawBizService::class.java, *PAYMENT_PAGES),
    REDPACKET(QueryBizService::class.java, *PAYMENT_PAGES),
    ONLINEPAY(PaymentProcessorBizService::class.java, *PAYMENT_PAGES),
    APP_PAY(TransferBizService::class.java, *PAYMENT_PAGES),
    VERIFY_CERT(CertVerifyBizService::class.java, *CERT_PAGES),
    SETUP_PAY_PASSWORD(SetPasswordBizService::class.java, SetPwdActivity::class.java),
    ACCESS_SAFETY(SettingPageBizService::class.java, SettingActivity::class.java),
    ACCESS_CARDlIST(ProcessorRegistry::class.java, BankCardActivity::class.java),
    ACCESS_OWN_PAYCODE(
        PaycodePageBizService::class.java,
        OwnPaycodeActivity::class.java, QrcodeDetailActivity::class.java, OwnPaycodeBottomFunctionDialogActivity::class.java
    ),
    VALUE_ADDED(DefaultBizService::class.java),
    VALIDATE_PASSWORD(ValidatePasswordBizService::class.java, ValidatePasswordActivity::class.java),
    MANUAL_CHECK_CER(ManualCertificateBizService::class.java, *CERT_PAGES),
    AUTO_CHECK_CER(AutoCheckCerBizService::class.java),
    CHECK_PASSWORD(CheckPwdBizService::class.java, CheckPwdActivity::class.java),
    AUTH_USER(AuthenticationBizService::class.java, AuthenticationActivity::class.java),
    AUTH_PERSON(AuthPersonBizService::class.java, *FACE_PAGES),
    AUTH_IDCARD_PIC(
        UploadIdCardBizService::class.java,
        UploadIdCardActivity::class.java, AuthImageSourceActivity::class.java, CameraActivity::class.java,
        UploadIdCardResultActivity::class.java
    ),
    ADD_BANK_CARD(
        AddBankCardBizService::class.java,
        AddBankCardActivity::class.java, BindCardWebActivity::class.java, H5Activity::class.java
    ),
    FIND_PAY_PASSWORD(FindPasswordBizService::class.java, FindPasswordActivity::class.java),
    CHECK_SMS(SmsVerifyBizService::class.java, AuthenticationPhoneActivity::class.java),
    ACCESS_EVOKE_RESULT(ResultPageBizService::class.java, ResultActivity::class.java),
    USER_INFO(UserInfoBizService::class.java, UserInfoActivity::class.java),
    CHECK_SAFE_SCAN_FACE(AccessSafetyOpenFaceBizService::class.java, *FACE_PAGES),
    UNKNOWN(NoopBizService::class.java),
    SKIP(SuccessBizService::class.java);

    override fun describeContents() = 0

    // Writes only the ordinal, for example 22 for ACCESS_EVOKE_RESULT, so writer and reader must
    // share the same constant order.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object CREATOR : Parcelable.Creator<FenretixBizCode> {
        // Indexes values() by the stored int; an int outside 0 to 26 throws
        // ArrayIndexOutOfBoundsException.
        override fun createFromParcel(source: Parcel) = values()[source.readInt()]

        // Parcel uses this to build typed arrays; every entry starts as null.
        override fun newArray(size: Int) = arrayOfNulls<FenretixBizCode>(size)
    }
}

/*
 * Each method builds the action for one server call around this requester's ApiCallManager and
 * runs it through manager.request, returning Either the result bean or a Failure. The first
 * argument is true only for the captcha, certificate, user and SMS auth calls, the ones that may
 * run before a certificate exists, and false for all others. The methods that take Any pass their
 * argument to the action unchanged. Since every call shares one manager, cancelAll stops
 * everything this instance started, so a requester shared by two owners would let one owner's
 * cancelAll stop the other's calls.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.domain.GeneratePaycodeRequestBo
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultBean
import com.fenretix.sdk.wepay.domain.OpenPaycodeRequestBo
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultBean
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultBean
import com.fenretix.sdk.wepay.domain.PaycodeQueryOrderTokenBo
import com.fenretix.sdk.wepay.domain.PaycodeTokenBean
import com.fenretix.sdk.wepay.domain.bean.AuthSmsResultBean
import com.fenretix.sdk.wepay.domain.bean.AuthUserBean
import com.fenretix.sdk.wepay.domain.bean.BindCardBean
import com.fenretix.sdk.wepay.domain.bean.BindListBean
import com.fenretix.sdk.wepay.domain.bean.BindQueryResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.CaptchaBean
import com.fenretix.sdk.wepay.domain.bean.CheckPasswordBean
import com.fenretix.sdk.wepay.domain.bean.CheckTradePasswordRequest
import com.fenretix.sdk.wepay.domain.bean.FaceSwitchResultInfoBean
import com.fenretix.sdk.wepay.domain.bean.GenerateCertResultBean
import com.fenretix.sdk.wepay.domain.bean.IdCardPicSubmitResultBean
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean
import com.fenretix.sdk.wepay.domain.bean.PayPassWordForForgetPassword
import com.fenretix.sdk.wepay.domain.bean.PayPassWordValidOriginal
import com.fenretix.sdk.wepay.domain.bean.PaymentResultBean
import com.fenretix.sdk.wepay.domain.bean.PersonAuthBean
import com.fenretix.sdk.wepay.domain.bean.QueryBindCardByTokenBean
import com.fenretix.sdk.wepay.domain.bean.SetTradePasswordRequest
import com.fenretix.sdk.wepay.domain.bean.SubmitKaptchaBean
import com.fenretix.sdk.wepay.domain.bean.UserInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.ValidateToken
import com.fenretix.sdk.wepay.net.api.ApppaySubmitKaptchaCall
import com.fenretix.sdk.wepay.net.api.AuthBindCardPhoneSmsCall
import com.fenretix.sdk.wepay.net.api.AuthPersonCall
import com.fenretix.sdk.wepay.net.api.AuthSingleIdCardNoCall
import com.fenretix.sdk.wepay.net.api.AuthSmsCall
import com.fenretix.sdk.wepay.net.api.AuthUserCall
import com.fenretix.sdk.wepay.net.api.BindCardConfirmCall
import com.fenretix.sdk.wepay.net.api.BindCardSubmitCall
import com.fenretix.sdk.wepay.net.api.BindQueryResultAction
import com.fenretix.sdk.wepay.net.api.CheckTradePasswordAction
import com.fenretix.sdk.wepay.net.api.DepositAction
import com.fenretix.sdk.wepay.net.api.FaceScanConfigCloseAction
import com.fenretix.sdk.wepay.net.api.FaceScanConfigOpenAction
import com.fenretix.sdk.wepay.net.api.GenerateCertAction
import com.fenretix.sdk.wepay.net.api.GenerateCertBySecretKeyAction
import com.fenretix.sdk.wepay.net.api.GetAllBankCardsAction
import com.fenretix.sdk.wepay.net.api.IdCardPicSubmitRequest
import com.fenretix.sdk.wepay.net.api.OcrIdentifyRequest
import com.fenretix.sdk.wepay.net.api.OnAppPayConfirmRequest
import com.fenretix.sdk.wepay.net.api.OnlinePayConfirmRequest
import com.fenretix.sdk.wepay.net.api.PaycodeAuthSourceRequest
import com.fenretix.sdk.wepay.net.api.PaycodeCloseRequest
import com.fenretix.sdk.wepay.net.api.PaycodeGenerateRequest
import com.fenretix.sdk.wepay.net.api.PaycodeOpenRequest
import com.fenretix.sdk.wepay.net.api.PaycodeQueryOrderTokenRequest
import com.fenretix.sdk.wepay.net.api.PaymentModelListRequest
import com.fenretix.sdk.wepay.net.api.PersonAuthStatusRequest
import com.fenretix.sdk.wepay.net.api.QueryBindCardByTokenRequest
import com.fenretix.sdk.wepay.net.api.RealNameInfoRequest
import com.fenretix.sdk.wepay.net.api.RechargeSubmitKaptchaRequest
import com.fenretix.sdk.wepay.net.api.RedEnvelopeRequest
import com.fenretix.sdk.wepay.net.api.RedpacketSubmitKaptchaRequest
import com.fenretix.sdk.wepay.net.api.SendBindCardPhoneSmsAction
import com.fenretix.sdk.wepay.net.api.SendCaptchaAction
import com.fenretix.sdk.wepay.net.api.SetPayPassWordForForgetPasswordAction
import com.fenretix.sdk.wepay.net.api.SetPayPassWordValidOriginalAction
import com.fenretix.sdk.wepay.net.api.SetTradePasswordAction
import com.fenretix.sdk.wepay.net.api.TransferAction
import com.fenretix.sdk.wepay.net.api.TransferSubmitKaptchaAction
import com.fenretix.sdk.wepay.net.api.UnbindAction
import com.fenretix.sdk.wepay.net.api.ValidateAndQueryInfoAction

/**
 * The wallet server's calls as the flow and the pages make them. Each call blocks until the
 * server answers, so it must run off the main thread (the biz handler, a worker or a coroutine
 * on Dispatchers.IO). Each returns the result bean, or a Failure: NotFoundPrivateKeyError when no
 * certificate is installed for the evoked wallet (except the calls that install one),
 * NotFoundWalletIdError / NotFoundMerchantIdError before a flow was evoked, NetworkConnection,
 * or ServerError(code, cause) with the server's error code.
 *
 * Each page and the dispatcher hold their own NetRequester; [cancelAll] cancels the calls this
 * one has made (UI.onDestroy).
 */
class NetRequester {

    /**
     * Created with the requester and never replaced; every action is built with it and run by it,
     * which is what lets cancelAll reach all of them.
     */
    private val manager = ApiCallManager()

    /** Cancels every call this requester has made that is still running. */
    fun cancelAll() = manager.cancelAll()

    /** 验证业务Token并查询业务信息 */
    fun validateAndQueryInfo(param: ValidateToken): Either<Failure, ValidateAndQueryInfoResultBean> =
        manager.request(false, ValidateAndQueryInfoAction(manager, param))

    /** 我的付款码认证项 */
    fun paycodeAuthSource(): Either<Failure, PaycodeAuthItemsResultBean> =
        manager.request(false, PaycodeAuthSourceRequest(manager))

    /** 开通付款码 */
    fun paycodeOpen(param: OpenPaycodeRequestBo): Either<Failure, OpenPaycodeResultBean> =
        manager.request(false, PaycodeOpenRequest(manager, param))

    /** 关闭付款码 */
    fun paycodeClose(): Either<Failure, OpenPaycodeResultBean> =
        manager.request(false, PaycodeCloseRequest(manager))

    /** 生成一批付款码 */
    fun paycodeGenerate(param: GeneratePaycodeRequestBo): Either<Failure, GeneratePaycodeResultBean> =
        manager.request(false, PaycodeGenerateRequest(manager, param))

    /** 查询付款码被扫后的订单Token */
    fun paycodeQueryOrderToken(param: PaycodeQueryOrderTokenBo): Either<Failure, PaycodeTokenBean> =
        manager.request(false, PaycodeQueryOrderTokenRequest(manager, param))

    /** 发送短信验证码; also before a certificate is installed */
    fun sendCaptcha(param: Any): Either<Failure, CaptchaBean> =
        manager.request(true, SendCaptchaAction(manager, param))

    /** 申请证书; also before a certificate is installed */
    fun generateCert(param: Any): Either<Failure, GenerateCertResultBean> =
        manager.request(true, GenerateCertAction(manager, param))

    /** 凭短信验证码申请证书; also before a certificate is installed */
    fun generateCertBySecretKey(param: Any): Either<Failure, GenerateCertResultBean> =
        manager.request(true, GenerateCertBySecretKeyAction(manager, param))

    /** 用户身份认证; also before a certificate is installed */
    fun authUser(param: Any): Either<Failure, AuthUserBean> =
        manager.request(true, AuthUserCall(manager, param))

    /** 认证短信; also before a certificate is installed */
    fun authSms(param: Any): Either<Failure, AuthSmsResultBean> =
        manager.request(true, AuthSmsCall(manager, param))

    /** 实名认证(人脸) */
    fun authPerson(param: Any): Either<Failure, AuthUserBean> =
        manager.request(false, AuthPersonCall(manager, param))

    /** 身份证号认证 */
    fun authSingleIdCardNo(param: Any): Either<Failure, AuthUserBean> =
        manager.request(false, AuthSingleIdCardNoCall(manager, param))

    /** 绑卡预留手机号短信认证 */
    fun authBindCardPhoneSms(param: Any): Either<Failure, AuthUserBean> =
        manager.request(false, AuthBindCardPhoneSmsCall(manager, param))

    /** 实名认证状态 */
    fun queryPersonAuthStatus(param: IsEncryption = IsEncryption()): Either<Failure, PersonAuthBean> =
        manager.request(false, PersonAuthStatusRequest(manager, param))

    /** 实名信息 */
    fun realNameInfo(param: Any): Either<Failure, UserInfoResultBean> =
        manager.request(false, RealNameInfoRequest(manager, param))

    /** 上传身份证照片 */
    fun idCardPicSubmit(param: Any): Either<Failure, IdCardPicSubmitResultBean> =
        manager.request(false, IdCardPicSubmitRequest(manager, param))

    /** 身份证、银行卡识别 */
    fun ocrIdentify(param: Any): Either<Failure, OcrResultBean> =
        manager.request(false, OcrIdentifyRequest(manager, param))

    /** 首次设置支付密码 */
    fun setTradePassword(param: SetTradePasswordRequest): Either<Failure, CheckPasswordBean> =
        manager.request(false, SetTradePasswordAction(manager, param))

    /** 校验支付密码 */
    fun checkTradePassword(param: CheckTradePasswordRequest): Either<Failure, CheckPasswordBean> =
        manager.request(false, CheckTradePasswordAction(manager, param))

    /** 校验原密码后修改支付密码 */
    fun setPayPassWordValidOriginal(param: PayPassWordValidOriginal): Either<Failure, CheckPasswordBean> =
        manager.request(false, SetPayPassWordValidOriginalAction(manager, param))

    /** 忘记密码后重设支付密码 */
    fun setPayPassWordForForgetPassword(param: PayPassWordForForgetPassword): Either<Failure, CheckPasswordBean> =
        manager.request(false, SetPayPassWordForForgetPasswordAction(manager, param))

    /** 开通刷脸支付 */
    fun faceScanConfigOpen(param: Any): Either<Failure, FaceSwitchResultInfoBean> =
        manager.request(false, FaceScanConfigOpenAction(manager, param))

    /** 关闭刷脸支付 */
    fun faceScanConfigClose(param: Any): Either<Failure, FaceSwitchResultInfoBean> =
        manager.request(false, FaceScanConfigCloseAction(manager, param))

    /** 银行卡列表 */
    fun getAllBankCards(param: Any): Either<Failure, BindListBean> =
        manager.request(false, GetAllBankCardsAction(manager, param))

    /** 可用支付方式列表 */
    fun queryPaymentModelList(param: Any): Either<Failure, BindListBean> =
        manager.request(false, PaymentModelListRequest(manager, param))

    /** 绑卡预留手机号发送短信 */
    fun sendBindCardPhoneSms(param: Any): Either<Failure, CaptchaBean> =
        manager.request(false, SendBindCardPhoneSmsAction(manager, param))

    /** 绑卡提交 */
    fun bindCardSubmit(param: Any): Either<Failure, BindCardBean> =
        manager.request(false, BindCardSubmitCall(manager, param))

    /** 绑卡确认 */
    fun bindCardConfirm(param: Any): Either<Failure, BindCardBean> =
        manager.request(false, BindCardConfirmCall(manager, param))

    /** 绑卡结果查询 */
    fun bindQueryResult(param: Any): Either<Failure, BindQueryResultInfoBean> =
        manager.request(false, BindQueryResultAction(manager, param))

    /** 按令牌查询绑卡 */
    fun queryBindCardByToken(param: Any): Either<Failure, QueryBindCardByTokenBean> =
        manager.request(false, QueryBindCardByTokenRequest(manager, param))

    /** 解绑银行卡 */
    fun unbind(param: Any): Either<Failure, BindCardBean> =
        manager.request(false, UnbindAction(manager, param))

    /** 充值 */
    fun deposit(param: Any): Either<Failure, PaymentResultBean> =
        manager.request(false, DepositAction(manager, param))

    /** 转账 */
    fun transfer(param: Any): Either<Failure, PaymentResultBean> =
        manager.request(false, TransferAction(manager, param))

    /** 红包 */
    fun redEnvelope(param: Any): Either<Failure, PaymentResultBean> =
        manager.request(false, RedEnvelopeRequest(manager, param))

    /** 在线支付确认 */
    fun onlinePayConfirm(param: Any): Either<Failure, PaymentResultBean> =
        manager.request(false, OnlinePayConfirmRequest(manager, param))

    /** APP支付确认 */
    fun onAppPayConfirm(param: Any): Either<Failure, PaymentResultBean> =
        manager.request(false, OnAppPayConfirmRequest(manager, param))

    /** 充值提交短信验证码 */
    fun rechargeSubmitKaptcha(param: Any): Either<Failure, SubmitKaptchaBean> =
        manager.request(false, RechargeSubmitKaptchaRequest(manager, param))

    /** 转账提交短信验证码 */
    fun transferSubmitKaptcha(param: Any): Either<Failure, SubmitKaptchaBean> =
        manager.request(false, TransferSubmitKaptchaAction(manager, param))

    /** 红包提交短信验证码 */
    fun redpacketSubmitKaptcha(param: Any): Either<Failure, SubmitKaptchaBean> =
        manager.request(false, RedpacketSubmitKaptchaRequest(manager, param))

    /** APP支付提交短信验证码 */
    fun apppaySubmitKaptcha(param: Any): Either<Failure, SubmitKaptchaBean> =
        manager.request(false, ApppaySubmitKaptchaCall(manager, param))
}

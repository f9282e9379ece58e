package app.pay.flow.chain

import com.fenretix.sdk.wepay.domain.GeneratePaycodeRequestBo
import com.fenretix.sdk.wepay.domain.GeneratePaycodeResultEntity
import com.fenretix.sdk.wepay.domain.OpenPaycodeRequestBo
import com.fenretix.sdk.wepay.domain.OpenPaycodeResultEntity
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultEntity
import com.fenretix.sdk.wepay.domain.PaycodeQueryOrderTokenBo
import com.fenretix.sdk.wepay.domain.PaycodeTokenEntity
import com.fenretix.sdk.wepay.domain.bean.CheckTradePasswordRequest
import com.fenretix.sdk.wepay.domain.bean.IsEncryption
import com.fenretix.sdk.wepay.domain.bean.PayPassWordForForgetPassword
import com.fenretix.sdk.wepay.domain.bean.PayPassWordValidOriginal
import com.fenretix.sdk.wepay.domain.bean.SetTradePasswordRequest
import com.fenretix.sdk.wepay.domain.bean.ValidateToken
import com.fenretix.sdk.wepay.domain.entity.AuthSmsResultEntity
import com.fenretix.sdk.wepay.domain.entity.AuthUserEntity
import com.fenretix.sdk.wepay.domain.entity.BindCardEntity
import com.fenretix.sdk.wepay.domain.entity.BindListEntity
import com.fenretix.sdk.wepay.domain.entity.BindQueryResultInfoEntity
import com.fenretix.sdk.wepay.domain.entity.CaptchaEntity
import com.fenretix.sdk.wepay.domain.entity.CheckPasswordEntity
import com.fenretix.sdk.wepay.domain.entity.FaceSwitchResultInfoEntity
import com.fenretix.sdk.wepay.domain.entity.GenerateCertResultEntity
import com.fenretix.sdk.wepay.domain.entity.IdCardPicSubmitResultEntity
import com.fenretix.sdk.wepay.domain.entity.OcrResultEntity
import com.fenretix.sdk.wepay.domain.entity.PaymentResultEntity
import com.fenretix.sdk.wepay.domain.entity.PersonAuthEntity
import com.fenretix.sdk.wepay.domain.entity.QueryBindCardByTokenEntity
import com.fenretix.sdk.wepay.domain.entity.SubmitKaptchaEntity
import com.fenretix.sdk.wepay.domain.entity.UserInfoResultEntity
import com.fenretix.sdk.wepay.domain.entity.ValidateAndQueryInfoResultEntity
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The wallet server's calls. Each is a POST of a JSON object to "wepay/<method name>" under the
 * environment's base URL (FenretixConstants); SignedRequestInterceptor signs and encrypts the
 * body, DecryptResponseInterceptor decrypts and checks the answer, and ResponseBodyConverter
 * turns an error envelope into ResultException. A param of type Any is any object that Gson
 * writes as a JSON object (a bean or a Map).
 */
interface WePayService {

    /** 验证业务Token并查询业务信息(金额、余额、绑卡、认证项) */
    @POST("wepay/validateAndQueryInfo")
    fun validateAndQueryInfo(@Body param: ValidateToken): Call<ValidateAndQueryInfoResultEntity>

    /** APP支付提交短信验证码 */
    @POST("wepay/apppaySubmitKaptcha")
    fun apppaySubmitKaptcha(@Body param: Any): Call<SubmitKaptchaEntity>

    /** 绑卡预留手机号短信认证 */
    @POST("wepay/authBindCardPhoneSms")
    fun authBindCardPhoneSms(@Body param: Any): Call<AuthUserEntity>

    /** 实名认证(人脸) */
    @POST("wepay/authPerson")
    fun authPerson(@Body param: Any): Call<AuthUserEntity>

    /** 身份证号认证 */
    @POST("wepay/authSingleIdCardNo")
    fun authSingleIdCardNo(@Body param: Any): Call<AuthUserEntity>

    /** 认证短信 */
    @POST("wepay/authSms")
    fun authSms(@Body param: Any): Call<AuthSmsResultEntity>

    /** 用户身份认证 */
    @POST("wepay/authUser")
    fun authUser(@Body param: Any): Call<AuthUserEntity>

    /** 绑卡确认 */
    @POST("wepay/bindCardConfirm")
    fun bindCardConfirm(@Body param: Any): Call<BindCardEntity>

    /** 绑卡提交 */
    @POST("wepay/bindCardSubmit")
    fun bindCardSubmit(@Body param: Any): Call<BindCardEntity>

    /** 绑卡结果查询 */
    @POST("wepay/bindQueryResult")
    fun bindQueryResult(@Body param: Any): Call<BindQueryResultInfoEntity>

    /** 校验支付密码 */
    @POST("wepay/checkTradePassword")
    fun checkTradePassword(@Body param: CheckTradePasswordRequest): Call<CheckPasswordEntity>

    /** 充值 */
    @POST("wepay/deposit")
    fun deposit(@Body param: Any): Call<PaymentResultEntity>

    /** 关闭刷脸支付 */
    @POST("wepay/faceScanConfigClose")
    fun faceScanConfigClose(@Body param: Any): Call<FaceSwitchResultInfoEntity>

    /** 开通刷脸支付 */
    @POST("wepay/faceScanConfigOpen")
    fun faceScanConfigOpen(@Body param: Any): Call<FaceSwitchResultInfoEntity>

    /** 申请证书 */
    @POST("wepay/generateCert")
    fun generateCert(@Body param: Any): Call<GenerateCertResultEntity>

    /** 凭短信验证码申请证书 */
    @POST("wepay/generateCertBySecretKey")
    fun generateCertBySecretKey(@Body param: Any): Call<GenerateCertResultEntity>

    /** 银行卡列表 */
    @POST("wepay/getAllBankCards")
    fun getAllBankCards(@Body param: Any): Call<BindListEntity>

    /** 上传身份证照片 */
    @POST("wepay/idCardPicSubmit")
    fun idCardPicSubmit(@Body param: Any): Call<IdCardPicSubmitResultEntity>

    /** 身份证、银行卡识别 */
    @POST("wepay/ocrIdentify")
    fun ocrIdentify(@Body param: Any): Call<OcrResultEntity>

    /** APP支付确认 */
    @POST("wepay/onAppPayConfirm")
    fun onAppPayConfirm(@Body param: Any): Call<PaymentResultEntity>

    /** 在线支付确认 */
    @POST("wepay/onlinePayConfirm")
    fun onlinePayConfirm(@Body param: Any): Call<PaymentResultEntity>

    /** 我的付款码认证项 */
    @POST("wepay/paycodeAuthSource")
    fun paycodeAuthSource(@Body param: IsEncryption): Call<PaycodeAuthItemsResultEntity>

    /** 关闭付款码 */
    @POST("wepay/paycodeClose")
    fun paycodeClose(@Body param: IsEncryption): Call<OpenPaycodeResultEntity>

    /** 生成一批付款码 */
    @POST("wepay/paycodeGenerate")
    fun paycodeGenerate(@Body param: GeneratePaycodeRequestBo): Call<GeneratePaycodeResultEntity>

    /** 开通付款码 */
    @POST("wepay/paycodeOpen")
    fun paycodeOpen(@Body param: OpenPaycodeRequestBo): Call<OpenPaycodeResultEntity>

    /** 查询付款码被扫后的订单Token */
    @POST("wepay/paycodeQueryOrderToken")
    fun paycodeQueryOrderToken(@Body param: PaycodeQueryOrderTokenBo): Call<PaycodeTokenEntity>

    /** 按令牌查询绑卡 */
    @POST("wepay/queryBindCardByToken")
    fun queryBindCardByToken(@Body param: Any): Call<QueryBindCardByTokenEntity>

    /** 可用支付方式列表 */
    @POST("wepay/queryPaymentModelList")
    fun queryPaymentModelList(@Body param: Any): Call<BindListEntity>

    /** 实名认证状态 */
    @POST("wepay/queryPersonAuthStatus")
    fun queryPersonAuthStatus(@Body param: IsEncryption): Call<PersonAuthEntity>

    /** 实名信息 */
    @POST("wepay/realNameInfo")
    fun realNameInfo(@Body param: Any): Call<UserInfoResultEntity>

    /** 充值提交短信验证码 */
    @POST("wepay/rechargeSubmitKaptcha")
    fun rechargeSubmitKaptcha(@Body param: Any): Call<SubmitKaptchaEntity>

    /** 红包 */
    @POST("wepay/redEnvelope")
    fun redEnvelope(@Body param: Any): Call<PaymentResultEntity>

    /** 红包提交短信验证码 */
    @POST("wepay/redpacketSubmitKaptcha")
    fun redpacketSubmitKaptcha(@Body param: Any): Call<SubmitKaptchaEntity>

    /** 绑卡预留手机号发送短信 */
    @POST("wepay/sendBindCardPhoneSms")
    fun sendBindCardPhoneSms(@Body param: Any): Call<CaptchaEntity>

    /** 发送短信验证码 */
    @POST("wepay/sendCaptcha")
    fun sendCaptcha(@Body param: Any): Call<CaptchaEntity>

    /** 忘记密码后重设支付密码 */
    @POST("wepay/setPayPassWordForForgetPassword")
    fun setPayPassWordForForgetPassword(@Body param: PayPassWordForForgetPassword): Call<CheckPasswordEntity>

    /** 校验原密码后修改支付密码 */
    @POST("wepay/setPayPassWordValidOriginal")
    fun setPayPassWordValidOriginal(@Body param: PayPassWordValidOriginal): Call<CheckPasswordEntity>

    /** 首次设置支付密码 */
    @POST("wepay/setTradePassword")
    fun setTradePassword(@Body param: SetTradePasswordRequest): Call<CheckPasswordEntity>

    /** 转账 */
    @POST("wepay/transfer")
    fun transfer(@Body param: Any): Call<PaymentResultEntity>

    /** 转账提交短信验证码 */
    @POST("wepay/transferSubmitKaptcha")
    fun transferSubmitKaptcha(@Body param: Any): Call<SubmitKaptchaEntity>

    /** 解绑银行卡 */
    @POST("wepay/unbind")
    fun unbind(@Body param: Any): Call<BindCardEntity>
}

/*
 * Declares one method per kind of step, each taking the service that runs that step, so an
 * implementation handles every kind in one place with the concrete service type. A service calls
 * the method for its own kind, so a new kind of step means a new method here and an implementation
 * in every processor. startStream is the only method that takes a BizStream rather than a service.
 */
package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.access.AccessSafetyOpenFaceBizService
import com.fenretix.sdk.wepay.core.biz.kernel.auth.AuthPersonBizService
import com.fenretix.sdk.wepay.core.biz.kernel.cer.AutoCheckCerBizService
import com.fenretix.sdk.wepay.core.stream.BizStream

/**
 * Runs a flow: each service hands itself to the method for its kind.
 */
interface BizProcessor {
    /**
     * The card list arrives as a ProcessorRegistry rather than as a service.
     */
    fun processCardList(processorRegistry: ProcessorRegistry)

    fun processCashierResult(resultPageBizService: ResultPageBizService)

    fun processMyPaymentCode(paycodePageBizService: PaycodePageBizService)

    fun processSafetySettings(baseBizService: SettingPageBizService)

    fun processFaceOpen(baseBizService: AccessSafetyOpenFaceBizService)

    fun processAddBankCard(addBankCardBizService: AddBankCardBizService)

    fun processFindPayPassword(findPasswordBizService: FindPasswordBizService)

    fun processSetPayPassword(setPasswordBizService: SetPasswordBizService)

    fun processUserInfo(userInfoBizService: UserInfoBizService)

    fun processValueAdded(baseBizService: DefaultBizService)

    fun processCertCheck(certVerifyBizService: CertVerifyBizService)

    fun processUploadIdCard(uploadIdCardBizService: UploadIdCardBizService)

    fun processLivenessAuth(baseBizService: AuthPersonBizService)

    fun processIdentityAuth(authenticationBizService: AuthenticationBizService)

    fun processAutoCertDownload(autoCheckCerBizService: AutoCheckCerBizService)

    fun processManualCertDownload(manualCertificateBizService: ManualCertificateBizService)

    fun processBizSkip(successBizService: SuccessBizService)

    fun processAppPay(transferBizService: TransferBizService)

    fun processOrderPayment(paymentProcessorBizService: PaymentProcessorBizService)

    fun processTopUp(paymentFlowService: PaymentFlowService)

    fun processRedPacket(queryBizService: QueryBizService)

    fun processTransfer(bindBizService: BindBizService)

    fun processWithdraw(withdrawBizService: WithdrawBizService)

    fun processConfirmPassword(checkPwdBizService: CheckPwdBizService)

    fun processSmsAuth(smsVerifyBizService: SmsVerifyBizService)

    fun processConfirmPasswordRetry(validatePasswordBizService: ValidatePasswordBizService)

    /**
     * Takes a whole stream, not one step's service.
     */
    fun startStream(stream: BizStream)
}

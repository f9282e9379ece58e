package app.pay.flow.chain

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.extentions.ListX
import com.fenretix.sdk.wepay.base.extentions.MapX
import com.fenretix.sdk.wepay.base.extentions.StringX
import com.fenretix.sdk.wepay.base.extentions.empty
import com.fenretix.sdk.wepay.base.extentions.showToast
import com.fenretix.sdk.wepay.core.biz.AccountInfo
import com.fenretix.sdk.wepay.core.biz.BindCardStatus
import com.fenretix.sdk.wepay.core.biz.EvokePlusBean
import com.fenretix.sdk.wepay.core.biz.PaymentInfo
import com.fenretix.sdk.wepay.core.biz.UserInfo
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.CertStatus
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.sdk.wepay.core.meta.MetaData
import com.fenretix.sdk.wepay.core.permission.FenretixPermissionSettings
import com.fenretix.sdk.wepay.core.permission.GrantPermissionStatus
import com.fenretix.sdk.wepay.core.permission.Permission
import com.fenretix.sdk.wepay.core.permission.PermissionGroup
import com.fenretix.sdk.wepay.core.permission.fenretixRequestPermission
import com.fenretix.sdk.wepay.core.stream.AbortStream
import com.fenretix.sdk.wepay.core.stream.AutoCertStream
import com.fenretix.sdk.wepay.core.stream.BizStream
import com.fenretix.sdk.wepay.core.stream.CertCheckStream
import com.fenretix.sdk.wepay.core.stream.ManualCertStream
import com.fenretix.sdk.wepay.core.stream.SetupPasswordStream
import com.fenretix.sdk.wepay.domain.PaycodeAuthItemsResultBean
import com.fenretix.sdk.wepay.domain.bean.AuthResultBean
import com.fenretix.sdk.wepay.domain.bean.AvailBankCardType
import com.fenretix.sdk.wepay.domain.bean.TransferPayType
import com.fenretix.sdk.wepay.domain.bean.ValidateAndQueryInfoResultBean
import com.fenretix.sdk.wepay.domain.bean.ValidateToken
import com.fenretix.sdk.wepay.domain.bean.WalletSafetyBean
import com.fenretix.sdk.wepay.domain.bean.copyBeanByBalanceType
import com.fenretix.sdk.wepay.domain.bean.toAmountValue
import com.fenretix.sdk.wepay.domain.bean.toBalance
import com.fenretix.sdk.wepay.domain.bean.toBalanceValue
import com.fenretix.sdk.wepay.domain.bean.toFeeAmount
import com.fenretix.sdk.wepay.net.bean.PayAuthType
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.platform.consumer.Consumer
import com.fenretix.sdk.wepay.platform.consumer.Consumer1
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.sdk.wepay.utlis.NetUtils
import com.fenretix.sdk.wepay.utlis.PLogUtil
import com.fenretix.sdkex.wepay.R
import com.fenretix.tracker.UserBehaviorTrackService
import java.util.LinkedList
import java.util.Observable
import java.util.Observer
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.concurrent.write

/**
 * Runs each published BizStream: permissions, key meta sync, token validation and chain rewiring,
 * then the chain is handed to BizChainProcessor.
 */
class BizDispatcher : Observer {

    companion object {

        /**
         * Volatile makes a write from one thread visible to readers on other threads; nothing in
         * this class assigns it.
         */
        @Volatile
        @JvmField
        var instance: BizDispatcher? = null

    }

    /**
     * Issues the paycode auth-set request and the token validation request in dispatchBiz; each
     * result is unwrapped with either before the chain is rebuilt.
     */
    @JvmField
    val api = NetRequester()

    /**
     * Handler on the main looper that carries all UI work here: the permission request, the
     * loading dialog and the toasts.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Observer callback. It ignores a null observable, a missing top activity and a null or
     * non-BizStream argument, then hands the stream to the biz handler.
     */
    override fun update(observable: Observable?, arg: Any?) {

        if (observable == null
            || FenretixContextHelper.topActivity() == null || arg == null
        ) {
            return
        }

        if (arg !is BizStream) {
            return
        }

        // Every callback still queued on the biz handler is cleared first. When several streams
        // are published before the handler catches up, the ones not yet started are dropped and
        // only the latest runs.
        FenretixContextHelper.bizHandler().removeCallbacksAndMessages(null)

        FenretixContextHelper.bizHandler().post { runPending(arg) }
    }

    /**
     * Default entry point, with abortStream as the error handler, so a rejected stream is logged,
     * reported when it has an auth type, and its loading dialog is dismissed.
     */
    private fun runPending(bizStream: BizStream) {
        runOnActivity(bizStream) { stream, cause -> abortStream(stream, cause) }
    }

    /**
     * With no top activity, loading is hidden and the stream is dropped without calling
     * errorHandler. Otherwise the permission request is posted to the main thread, and its outcome
     * returns through onPermissionResult.
     */
    fun runOnActivity(bizStream: BizStream, errorHandler: Consumer1<BizStream, String>) {
        val activity = FenretixContextHelper.topActivity()

        if (activity == null) {
            mainHandler.post { LoadingDialogHelper.hideLoading() }
            return
        }

        mainHandler.post {
            requestPermissions(activity) { status -> onPermissionResult(bizStream, errorHandler, status) }
        }
    }

    /**
     * Runs on the biz handler, because every permission callback posts its status there. Only
     * GRANT leads anywhere; DENIED and NEVER do nothing here, since their toasts and the settings
     * jump come from the permission callbacks.
     */
    private fun onPermissionResult(
        stream: BizStream, onAbort: Consumer1<BizStream, String>, status: GrantPermissionStatus
    ) {
        if (status == GrantPermissionStatus.GRANT) {
            mainHandler.post { LoadingDialogHelper.showLoading() }

            val rootBiz = stream.head()
            val code = rootBiz.bizCode
            val networkAvailable = NetUtils.isNetworkAvailable(FenretixContextHelper.getContext())
            // hasWalletId reads the wallet id the caller sent. isKpExists checks the wallet id
            // KeyMeta already holds, because startStream does not run on the offline path.
            val hasWalletId = !TextUtils.isEmpty(rootBiz.evoke.walletId)
            val isKpExists = KeyMeta.isKeyPairExists(KeyMeta.walletId)

            // With network, startStream must run first: dispatchBiz reads the KeyMeta wallet id
            // it sets. A stream that startStream aborted goes no further.
            if (networkAvailable) {
                if (!startStream(stream, onAbort)) return
                dispatchBiz(stream, onAbort)
                return
            }

            /* 离线时仅允许已装证书的付款码业务继续 */
            if (code == FenretixBizCode.ACCESS_OWN_PAYCODE && hasWalletId && isKpExists) {
                // The offline paycode stream goes straight to a processor, with no KeyMeta sync,
                // certStatus computation or token check.
                BizChainProcessor().startStream(stream)
                return
            }

            // Any other offline stream, including a paycode stream without a wallet id or key
            // pair, is aborted with the network-abnormal text.
            onAbort.accept(stream, FenretixContextHelper.getContext().getString(R.string.wbx_sdk_network_abnormal))
        }
    }

    /**
     * Reports a failure only when the code maps to an auth type, clears the certificate stored for
     * the wallet id, and dismisses loading.
     */
    private fun abortStream(stream: BizStream, cause: String) {

        val rootBiz = stream.head()
        val code = rootBiz.bizCode

        DebugLogUtils.e("业务实施已终止，Source Biz Code = $code")

        UserBehaviorTrackService.point(code.name, "分发器中业务实施已终止")

        // A code whose toAuthType returns null is not sent to StatsReporter; only the log line and
        // the tracking point record it.
        code.toAuthType()?.let {
            StatsReporter.dispatchResult(it, Status.FAIL, cause)
        }

        val evoke = rootBiz.evoke

        if (evoke != null) {
            KeyMeta.removeKey(evoke.walletId)
        }

        // abortStream is reached from the biz handler, so the dialog is dismissed through
        // mainHandler.
        mainHandler.post { LoadingDialogHelper.hideLoading() }
    }

    /**
     * runOnActivity calls this through mainHandler. It asks for storage, fine location, phone
     * numbers and phone state together, and every outcome reaches block on the biz handler as a
     * GrantPermissionStatus.
     */
    fun requestPermissions(
        activity: Activity, block: Consumer<GrantPermissionStatus>
    ) {

        // This grant action is shared with handlePermissionResult, so a permanent refusal of the
        // location group still yields GRANT.
        val onGrant: () -> Unit = { onPermissionGranted(block) }

        // The three callbacks handle a full grant, the denial of a group and a permanent refusal
        // of a group, matching the tracking labels of the handlers they call.
        fenretixRequestPermission(
            activity,
            arrayListOf(
                Permission.WRITE_EXTERNAL_STORAGE,
                Permission.ACCESS_FINE_LOCATION,
                Permission.READ_PHONE_NUMBERS,
                Permission.READ_PHONE_STATE
            ),
            onGrant,
            { group -> onPermissionDenied(block, group) },
            { group -> handlePermissionResult(onGrant, block, group) })

    }

    /**
     * Records the grant and delivers GRANT on the biz handler, which is the thread
     * onPermissionResult then runs on.
     */
    private fun onPermissionGranted(block: Consumer<GrantPermissionStatus>) {
        FenretixContextHelper.bizHandler().post {
            UserBehaviorTrackService.point(null, "运行时权限申请成功")
            block.accept(GrantPermissionStatus.GRANT)
        }
    }

    /**
     * DENIED is delivered on the biz handler while the group's denied text is toasted on the main
     * thread. The two posts go to different threads, so their order is not fixed.
     */
    private fun onPermissionDenied(
        block: Consumer<GrantPermissionStatus>, group: PermissionGroup
    ) {
        FenretixContextHelper.bizHandler().post {
            UserBehaviorTrackService.point(null, "运行时权限申请被拒绝")
            block.accept(GrantPermissionStatus.DENIED)
        }
        mainHandler.post { showDeniedToast(group) }
    }

    /**
     * A permanent refusal of LOCATION is handled like a grant. Any other group yields NEVER, a
     * toast with the group's never text, and a direct call, not through a handler, that opens the
     * permission settings.
     */
    private fun handlePermissionResult(
        onGrant: () -> Unit, block: Consumer<GrantPermissionStatus>, group: PermissionGroup
    ) {
        if (PermissionGroup.LOCATION == group) {
            onGrant.invoke()
        } else {
            FenretixContextHelper.bizHandler().post {
                UserBehaviorTrackService.point(null, "运行时权限申请被永久拒绝")
                block.accept(GrantPermissionStatus.NEVER)
            }
            mainHandler.post { showNeverToast(group) }
            FenretixPermissionSettings.goGrant(FenretixContextHelper.getContext())
        }
    }

    private fun showDeniedToast(group: PermissionGroup) {
        FenretixContextHelper.getContext().showToast(
            group.denied, android.widget.Toast.LENGTH_SHORT
        )
    }

    private fun showNeverToast(group: PermissionGroup) {
        FenretixContextHelper.getContext().showToast(
            group.never, android.widget.Toast.LENGTH_SHORT
        )
    }

    /**
     * Runs on the work handler inside startStream's FutureTask. reset clears the previous state
     * before the new auth type and wallet id are written. The constant true only lets the task
     * finish with a value.
     */
    private fun saveKeyMeta(evoke: Evoke): Boolean {
        KeyMeta.let {
            it.reset()
            it.authType = evoke.authType
            it.walletId = evoke.walletId
        }
        return true
    }

    /**
     * The result depends on the head code and on whether a key pair exists for KeyMeta.walletId.
     * VERIFY_CERT gives UPDATE with a key pair and INSTALL without one; any other code gives SAFE
     * with a key pair and INSTALL without one.
     */
    private fun certStatus(stream: BizStream, evoke: Evoke): CertStatus {

        val doVerify = stream.head().bizCode == FenretixBizCode.VERIFY_CERT

        val isKpExists = KeyMeta.isKeyPairExists(KeyMeta.walletId)

        return if (doVerify) {
            if (isKpExists) CertStatus.UPDATE else CertStatus.INSTALL
        } else {
            if (isKpExists) CertStatus.SAFE else CertStatus.INSTALL
        }
    }

    /**
     * Syncs KeyMeta with the head evoke, then stores on the head a copy of that evoke whose only
     * change is certStatus. It returns false only after onAbort has been called for a failed or
     * timed-out wallet id write.
     */
    fun startStream(stream: BizStream, onAbort: Consumer1<BizStream, String>): Boolean {

        // certStatus is computed in the copy below, after the synchronized block. It therefore
        // sees the new KeyMeta.walletId: switching to a wallet id with no stored key pair gives
        // INSTALL.
        val evoke = stream.head().evoke

        // Locking on the KeyMeta class keeps two streams from interleaving the reset and the write
        // of the wallet id.
        synchronized(KeyMeta::class.java) {
            with(KeyMeta) {
                // KeyMeta is reset and rewritten only when the wallet id changes; the same
                // wallet id keeps the stored state.
                if (walletId != evoke.walletId) {
                    // saveKeyMeta runs on the work handler while this thread blocks for up to 10
                    // seconds; on timeout or error the task is cancelled and the stream aborts
                    // before merchantId is set.
                    val future = FutureTask { saveKeyMeta(evoke) }
                    FenretixContextHelper.workHandler().post(future)
                    try {
                        // A timeout, an interruption or an exception thrown by saveKeyMeta all
                        // land in the catch below.
                        future[10, TimeUnit.SECONDS]
                    } catch (e: Exception) {
                        // cancel(true) marks the task cancelled and interrupts the work thread if
                        // saveKeyMeta is still running.
                        future.cancel(true)
                        DebugLogUtils.e("业务实施已终止：异步写入钱包ID失败")
                        UserBehaviorTrackService.point(stream.originCode.name, "业务实施已终止：异步写入钱包ID失败")
                        onAbort.accept(stream, "钱包写入出现错误")
                        return false
                    }
                }
                // merchantId is refreshed on every start, even when the wallet id is unchanged.
                merchantId = evoke.merchantId
            }
        }

        /* 构建发起 */
        stream.updateEvoke(stream.head(), evoke.copy(
            authType = evoke.authType,
            walletId = evoke.walletId,
            token = evoke.token,
            merchantId = evoke.merchantId,
            payAuthType = evoke.payAuthType,
            bizPlus = evoke.bizPlus,
            certStatus = certStatus(stream, evoke),
            isOpenServiceAuthPage = evoke.isOpenServiceAuthPage,
            isAddCardListener = evoke.isAddCardListener,
            isDirectTriggerService = evoke.isDirectTriggerService,
            endPoint = evoke.endPoint,
            transId = evoke.transId,
            deviceSign = evoke.deviceSign
        ))
        return true
    }

    /**
     * NotFoundPrivateKeyError removes the key for this wallet id and resets KeyMeta. Always
     * returns null, which the caller treats as a missing response.
     */
    private fun onTokenFailure(
        evoke: Evoke, code: FenretixBizCode, block: Consumer1<BizStream, String>,
        stream: BizStream, failure: Failure
    ): Any? {
        /* 钱包出现异常 */
        if (failure is Failure.NotFoundPrivateKeyError) {
            // Removes the key for this wallet id first, then resets the rest of KeyMeta.
            KeyMeta.let {
                it.removeKey(evoke.walletId)
                it.reset()
            }
        }

        UserBehaviorTrackService.point(
            code.name, "验证Token请求失败", null, null, MapX.toMap("cause:${failure.cause}")
        )

        // failure.cause becomes the abort message passed to block.
        block.accept(stream, failure.cause)

        // either passes this null on as the response; dispatchBiz pairs it with its failed flag so
        // the stream is not aborted twice.
        return null
    }

    /**
     * Same handling as onTokenFailure, applied to the paycode auth-set request; only the tracking
     * label differs.
     */
    private fun onPaycodeFailure(
        evoke: Evoke, code: FenretixBizCode, block: Consumer1<BizStream, String>,
        stream: BizStream, failure: Failure
    ): Any? {
        /* 钱包出现异常 */
        if (failure is Failure.NotFoundPrivateKeyError) {
            KeyMeta.let {
                it.removeKey(evoke.walletId)
                it.reset()
            }
        }
        UserBehaviorTrackService.point(
            code.name, "获取我的付款码验证认证集失败", null, null, MapX.toMap("cause:${failure.cause}")
        )
        block.accept(stream, failure.cause)
        return null
    }

    /**
     * Turns a token validation response into the EvokePlusBean that later nodes read: amounts and
     * bound cards, user details, wallet safety and order remarks. payAuthType is taken from the
     * response, and the other evoke fields are kept.
     */
    fun buildValidateEvoke(stream: BizStream, response: ValidateAndQueryInfoResultBean): BizStream {
        // toAmountValue supplies amountValue and is also the value each bound card is copied with
        // by its balance type. thirdCards stays empty and isInternationalCard is false.
        val accountInfo = AccountInfo(
            amountDesc = response.amount,
            amountValue = response.toAmountValue(),
            balanceDesc = response.toBalance(),
            balanceValue = response.toBalanceValue(),
            thirdCards = StringX.empty(),
            paymentModelBalance = TransferPayType.BALANCE == response.paymentModel,
            bankAllChannelAllow = AvailBankCardType.ALL == response.availBankCardType,
            poundageDesc = response.toFeeAmount(),
            bindCards = ListX.map(response.bindCards) { it.copyBeanByBalanceType(response.toAmountValue()) },
            isInternationalCard = false)
        // UNLIMITED transfer type with empty descriptions. Only the remarks come from the
        // response: the online order's as remark and the app order's as rewardSourceDesc.
        val payInfo = PaymentInfo(
            transPayType = TransferPayType.UNLIMITED,
            cardAddDesc = StringX.empty(),
            promoterDesc = StringX.empty(),
            limitModelDesc = StringX.empty(),
            saveAmountDesc = StringX.empty(),
            deliveryDesc = StringX.empty(),
            deliveryCost = StringX.empty(),
            remark = response.onlinePayOrder.remark,
            rewardSourceDesc = response.appPayOrder.remark,
            isLimit = false,
            isShowRemarks = false,
            bindCardStatus = BindCardStatus.UNKNOWN)
        val userInfo = UserInfo(
            name = response.wallet.nameDesc,
            mobile = response.wallet.mobileDesc,
            idCardNo = response.wallet.idCardNoDesc,
            icon = StringX.empty()
        )
        val safety = response.walletSafety
        val bizPlus = EvokePlusBean(accountInfo, userInfo, safety, payInfo)
        // The order's merchant request id is what the flow leaves for the host (WalletPay.resultObject).
        FenretixContextHelper.resultObject = response.requestId
        // The base evoke is read from the current node, while the updated copy is stored on the
        // head node.
        val evoke = stream.current().evoke
        stream.updateEvoke(stream.head(), evoke.copy(
            authType = evoke.authType,
            walletId = evoke.walletId,
            token = evoke.token,
            merchantId = evoke.merchantId,
            payAuthType = response.payAuthType,
            bizPlus = bizPlus,
            certStatus = evoke.certStatus,
            isOpenServiceAuthPage = evoke.isOpenServiceAuthPage,
            isAddCardListener = evoke.isAddCardListener,
            isDirectTriggerService = evoke.isDirectTriggerService,
            endPoint = evoke.endPoint,
            transId = evoke.transId,
            deviceSign = evoke.deviceSign))
        // Returns the same stream instance, updated in place, so it can go straight to
        // startStream.
        return stream
    }

    /**
     * Picks the builder by the runtime type of the response. Token validation responses go to
     * buildValidateEvoke; paycode auth-set responses are handled below.
     */
    fun buildPaycodeEvoke(stream: BizStream, response: AuthResultBean): BizStream {
        if (response is ValidateAndQueryInfoResultBean) {
            return buildValidateEvoke(stream, response)
        }

        // Any other AuthResultBean subtype fails this cast with a ClassCastException.
        response as PaycodeAuthItemsResultBean

        val evoke = stream.current().evoke
        // Only the wallet's name, mobile and id card come from the response. Account info and
        // safety are empty, and payment info is empty text with the BALANCE transfer type.
        val accountInfo = AccountInfo.empty()
        val userInfo = UserInfo(
            name = response.wallet.nameDesc,
            mobile = response.wallet.mobileDesc,
            idCardNo = response.wallet.idCardNoDesc,
            icon = StringX.empty()
        )
        val safety = WalletSafetyBean.empty()

        val bizPlus = EvokePlusBean(
            accountInfo, userInfo, safety,
            PaymentInfo(
                transPayType = TransferPayType.BALANCE,
                cardAddDesc = String.empty(),
                promoterDesc = String.empty(),
                limitModelDesc = String.empty(),
                saveAmountDesc = String.empty(),
                deliveryDesc = String.empty(),
                deliveryCost = String.empty(),
                remark = String.empty(),
                rewardSourceDesc = String.empty(),
                isLimit = false,
                isShowRemarks = false,
                bindCardStatus = BindCardStatus.UNKNOWN))

        // payAuthType is set to UNKNOWN here; every other evoke field stays as it was.
        stream.updateEvoke(stream.head(), evoke.copy(
            authType = evoke.authType,
            walletId = evoke.walletId,
            token = evoke.token,
            merchantId = evoke.merchantId,
            payAuthType = PayAuthType.UNKNOWN,
            bizPlus = bizPlus,
            certStatus = evoke.certStatus,
            isOpenServiceAuthPage = evoke.isOpenServiceAuthPage,
            isAddCardListener = evoke.isAddCardListener,
            isDirectTriggerService = evoke.isDirectTriggerService,
            endPoint = evoke.endPoint,
            transId = evoke.transId,
            deviceSign = evoke.deviceSign))

        return stream
    }

    /**
     * Rewires the stream and starts it on a new BizChainProcessor. The steps run in order: token
     * reuse guard, certificate branches, auth request, password and auth-item insertion, root
     * re-append, back-link cut. Each return path either starts one processor or calls onAbort
     * once.
     */
    fun dispatchBiz(stream: BizStream, onAbort: Consumer1<BizStream, String>) {

        val rootBiz = stream.head()
        val evoke = rootBiz.evoke
        // Branches key on originCode, while rootBiz is whatever node heads the stream at this
        // point.
        val code = stream.originCode

        // An empty token skips the token check. On first use the token is recorded
        // against this stream's hash under the write lock. A reused token is rejected unless
        // isOpenServiceAuthPage is set.
        if (!TextUtils.isEmpty(evoke.token)) {
            MetaData.let {
                if (it.isTokenUnused(evoke.token)) {
                    /* 记录该Token已被此业务流使用 */
                    val token = evoke.token
                    // The value stored under the token is this stream's hashCode.
                    val hash = stream.hashCode()
                    // The write goes through MetaData.lock's write lock; the isTokenUnused check
                    // above runs before the lock is taken.
                    it.lock.write {
                        MetaData.tokenHashes[token] = hash
                    }
                } else if (!evoke.isOpenServiceAuthPage) {
                    val cause = "Token已被使用，请使用新Token"
                    PLogUtil.e("唤起业务被拦截, $cause, rootBiz = $rootBiz")
                    UserBehaviorTrackService.point(code.name, "唤起业务被拦截", MapX.toMap(Pair("cause", cause)))
                    onAbort.accept(stream, cause)
                    return
                }
            }
        }

        val processor = BizChainProcessor()

        // Read once from originCode and isOpenServiceAuthPage. The third flag is true when the
        // open-service auth page is not set.
        val skippedCheckCer = FenretixBizCode.AUTO_CHECK_CER == code
        val skipSetupPasswordWithValidateToken = FenretixBizCode.AUTH_PERSON == code
        val notSkipInstallCertByValidateTokenCertSafeSignature = !evoke.isOpenServiceAuthPage

        if (skippedCheckCer) {
            UserBehaviorTrackService.point(code.name, "执行自动安装证书流程")
            // AUTO_CHECK_CER swaps the whole chain for the automatic certificate chain and starts
            // it, with no key pair check and no auth request.
            stream.root = AutoCertStream(evoke).root
            processor.startStream(stream)
            return
        }

        // Checked against KeyMeta.walletId, which startStream has just synced to this evoke.
        val isKpExists = KeyMeta.isKeyPairExists(KeyMeta.walletId)

        // With no key pair the stream is parked in MetaData, its root is replaced by the manual
        // certificate chain, and the original root waits as its pending node, dispatched again
        // when the install ends; MANUAL_CHECK_CER and VERIFY_CERT run the install themselves,
        // followed by the check.
        if (!isKpExists && FenretixBizCode.MANUAL_CHECK_CER != code && FenretixBizCode.VERIFY_CERT != code) {
            UserBehaviorTrackService.point(code.name, "需要执行手动安装证书流程")
            MetaData.savePendingStream(stream)
            stream.root = ManualCertStream(evoke).root
            stream.pendingNode = rootBiz
            processor.startStream(stream.rewind())
            return
        } else if (!isKpExists) {
            UserBehaviorTrackService.point(code.name, "执行手动安装证书流程")
            // For VERIFY_CERT or MANUAL_CHECK_CER without a key pair, the manual install stream
            // and the certificate check stream are merged in and the stream starts at once, with
            // no auth request.
            stream.merge(ManualCertStream(evoke), true).merge(CertCheckStream(evoke), false)
            processor.startStream(stream)
            return
        } else if (isKpExists && FenretixBizCode.MANUAL_CHECK_CER == code) {
            // MANUAL_CHECK_CER with a key pair already present starts an AbortStream for the code
            // in its place; the original stream is never handed to a processor.
            val fail = AbortStream(code)
            processor.startStream(fail)
            return
        }

        // AUTH_PERSON without a token and the open-service auth page skip token validation and visit
        // the chain as it stands; with a token AUTH_PERSON gets the server's authItems but no password setup.
        if ((skipSetupPasswordWithValidateToken && TextUtils.isEmpty(evoke.token))
            || !notSkipInstallCertByValidateTokenCertSafeSignature) {
            processor.startStream(stream)
            return
        }

        // Typed as the shared AuthResultBean so that both request branches can assign it;
        // buildPaycodeEvoke later picks the builder by its runtime type.
        val response: AuthResultBean?
        // Set when the request failed: its failure handler has already aborted the stream.
        var failed = false

        if (FenretixBizCode.ACCESS_OWN_PAYCODE == code) {
            UserBehaviorTrackService.point(code.name, "准备发起我的付款码验证认证集请求")
            // The failure branch yields onPaycodeFailure's null and the success branch yields the
            // response itself. The nullable cast then gives either null or the typed bean.
            response = api.paycodeAuthSource().either(
                { failure: Failure ->
                    failed = true
                    onPaycodeFailure(evoke, code, onAbort, stream, failure)
                },
                { it }) as PaycodeAuthItemsResultBean?
        } else {
            UserBehaviorTrackService.point(code.name, "准备发起验证Token请求")

            val request = ValidateToken(evoke.token, true)

            response = api.validateAndQueryInfo(request).either(
                { failure: Failure ->
                    failed = true
                    onTokenFailure(evoke, code, onAbort, stream, failure)
                },
                { it }) as ValidateAndQueryInfoResultBean?
        }

        // A null response covers both a failed request and a null body; a failed one is aborted once.
        if (null == response) {
            UserBehaviorTrackService.point(code.name, "验证Token请求失败")
            // A failed request has already aborted with failure.cause, so only a successful call
            // with a null body reaches this message.
            if (!failed) onAbort.accept(stream, "Token验证未通过")
            return
        } else {
            UserBehaviorTrackService.point(code.name, "验证Token请求成功")
        }

        // For example, an ACCESS_SAFETY stream whose wallet has no password gets a
        // SETUP_PAY_PASSWORD stream merged in; AUTH_PERSON never does. The inserted flag on its
        // head is what the root re-append and the back-link cut below look for.
        if (!response.hasPassword && !skipSetupPasswordWithValidateToken) {
            val setupPay = SetupPasswordStream(FenretixBizCode.SETUP_PAY_PASSWORD, evoke)
            setupPay.head().inserted = true
            stream.merge(setupPay, true)
        }

        val authItems = response.authItems

        if (authItems != null && authItems.isNotEmpty()) {
            // Each auth item string is mapped to a biz code with String::toBizCode, keeping the
            // server's order.
            val bizCodes: List<FenretixBizCode> = ListX.map(authItems, String::toBizCode)

            if (bizCodes.isNotEmpty()) {
                // Each code gets a fresh node that shares this evoke and is flagged inserted.
                val bizNodes = LinkedList<BizNode>()

                for (bizCode in bizCodes) {
                    val node = BizNode(bizCode, evoke)
                    node.inserted = true
                    bizNodes.add(node)
                }

                // Example: mapped codes [A, B, C] give a stream headed by A, and link() chains A
                // to B to C in list order.
                val authStream = object : BizStream(bizNodes.first) {
                    /* 依次串联认证节点 */
                    override fun link() {
                        var last = head()
                        for (i in 1 until bizNodes.size) {
                            last.next = bizNodes[i]
                            last = last.nextNode()
                        }
                    }

                    override fun release() {}
                }

                stream.merge(authStream, true)

                // For ACCESS_SAFETY with AUTH_PERSON among the items, the tail is cut, the
                // original root is appended, and the stream starts at once, skipping the steps
                // below. ACCESS_SAFETY takes the token branch, so buildPaycodeEvoke passes this
                // response on to buildValidateEvoke.
                if (bizCodes.contains(FenretixBizCode.AUTH_PERSON) && code == FenretixBizCode.ACCESS_SAFETY) {
                    stream.tailStream().lastNode().next = null
                    processor.startStream(buildPaycodeEvoke(stream.rewind().append(rootBiz), response))
                    return
                }
            }
        }

        // For ACCESS_SAFETY, when the head has a successor and was inserted by the merges above,
        // the tail is cut and the original root is appended, so it runs after the inserted nodes.
        if (code == FenretixBizCode.ACCESS_SAFETY
            && BizStream.isValid(stream.head().nextNode()) && stream.head().inserted
        ) {
            stream.tailStream().lastNode().next = null
            stream.append(rootBiz)
        } else if (code != FenretixBizCode.SETUP_PAY_PASSWORD
            && BizStream.isValid(stream.head().nextNode())
        ) {

            // For any code other than SETUP_PAY_PASSWORD, the root is appended only if the walk
            // from the head finds an inserted SETUP_PAY_PASSWORD node; without one, the chain
            // stays as merged.
            var node: BizNode? = stream.head()
            var hasSetupPassword = false

            while (BizStream.isValid(node)) {
                if (FenretixBizCode.SETUP_PAY_PASSWORD == node!!.bizCode && node.inserted) {
                    hasSetupPassword = true
                    break
                }
                node = node.nextNode()
            }

            if (hasSetupPassword) {
                stream.tailStream().lastNode().next = null
                stream.append(rootBiz)
            }
        }

        // Collects the codes of the inserted nodes in chain order, so the last entry is the
        // inserted node nearest the end.
        val addedCodes = ArrayList<FenretixBizCode>()

        var node: BizNode? = stream.head()
        while (BizStream.isValid(node)) {
            if (node!!.inserted) {
                addedCodes.add(node.bizCode)
            }
            node = node.nextNode()
        }

        if (addedCodes.isNotEmpty()) {
            val lastAdded = addedCodes.last()
            // Example: inserted SETUP_PAY_PASSWORD and AUTH_PERSON followed by the root give
            // lastAdded AUTH_PERSON, and the root's prev link is cleared. The stream is then
            // rewound and given the evoke built from the response.
            stream.find(lastAdded).nextNode().prev = null
        }

        // The stream is rewound so the processor starts from the head.
        processor.startStream(buildPaycodeEvoke(stream.rewind(), response))
    }

}

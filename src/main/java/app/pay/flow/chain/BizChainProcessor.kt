/*
 * Steps a business stream forward one node at a time, creating each node's service and routing
 * that service's outcome back into the chain. startStream registers the stream in
 * MetaData.bizStreamCache under its hashCode, points currentNode at the first node and calls
 * proceed, which creates the node's service and hands it this processor. Each process method wires
 * the service's callback through failureHandler to handleResult, tracks the launch, and starts the
 * service with the stream's hashCode and currentNode; payment-type services also get a
 * statusReporter. When a service reports back, the wrapped callback tracks the event. handleResult
 * then moves currentNode and may dispatch a result through StatsReporter. After that, proceed
 * launches the next service, or tears the stream down once neither the cursor nor the root node is
 * valid. All state lives in the two lateinit fields, so startStream must run before anything else.
 */
package app.pay.flow.chain

import android.app.Activity
import android.util.Pair
import com.fenretix.sdk.wepay.base.exception.BizFailure
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.extentions.elif
import com.fenretix.sdk.wepay.base.extentions.ListX
import com.fenretix.sdk.wepay.base.extentions.MapX
import com.fenretix.sdk.wepay.base.extentions.ObjectX
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.biz.kernel.access.AccessSafetyOpenFaceBizService
import com.fenretix.sdk.wepay.core.biz.kernel.auth.AuthPersonBizService
import com.fenretix.sdk.wepay.core.biz.kernel.cer.AutoCheckCerBizService
import com.fenretix.sdk.wepay.core.installer.FenretixContextHelper
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.MetaData
import com.fenretix.sdk.wepay.core.stream.BizEvent
import com.fenretix.sdk.wepay.core.stream.BizStream
import com.fenretix.sdk.wepay.core.stream.RealCodeBizStream
import com.fenretix.sdk.wepay.net.bean.Status
import com.fenretix.sdk.wepay.platform.consumer.Consumer1
import com.fenretix.sdk.wepay.utlis.DebugLogUtils
import com.fenretix.tracker.UserBehaviorTrackService
import kotlin.concurrent.write

/**
 * Implements BizProcessor with one process method per service type. Each method follows the same
 * order: set the callback, track, then start. The callback is therefore in place before start
 * runs.
 */
class BizChainProcessor : BizProcessor {

    /**
     * Cursor shared by every method here: proceed reads it to pick a service, and handleResult
     * moves it with nextNode or prev. Reading it before startStream throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentNode: BizNode
    /**
     * Stream being walked, replaced on each startStream. Its hashCode is both the bizStreamCache
     * key and the id every service is started with.
     */
    lateinit var stream: BizStream

    override fun processCardList(processorRegistry: ProcessorRegistry) {
        // The callback is wrapped, not passed directly, so the outcome is tracked and proceed runs
        // after handleResult.
        processorRegistry.setServiceCallback(
            failureHandler(
                "ServiceCallback:卡列表页面",
                this::handleResult
            )
        )
        // Tracked under the current node's code name before start, so the launch point precedes
        // anything the service itself reports.
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起卡列表页面")
        // stream.hashCode() is the same key startStream used in MetaData.bizStreamCache, and
        // currentNode is the node proceed created this service for.
        processorRegistry.start(stream.hashCode(), currentNode)
    }

    override fun processCashierResult(resultPageBizService: ResultPageBizService) {
        resultPageBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:收银台支付结果",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起收银台支付结果")
        resultPageBizService.start(stream.hashCode(), currentNode)
    }

    override fun processMyPaymentCode(paycodePageBizService: PaycodePageBizService) {
        paycodePageBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:我的付款码页面",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起我的付款码页面")
        paycodePageBizService.start(stream.hashCode(), currentNode)
    }

    override fun processSafetySettings(baseBizService: SettingPageBizService) {
        baseBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:安全设置",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起安全设置")
        baseBizService.start(stream.hashCode(), currentNode)
    }

    override fun processFaceOpen(baseBizService: AccessSafetyOpenFaceBizService) {
        baseBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:安全设置开启人脸",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起安全设置开启人脸")
        baseBizService.start(stream.hashCode(), currentNode)
    }

    override fun processAddBankCard(addBankCardBizService: AddBankCardBizService) {
        addBankCardBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:添加银行卡",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起添加银行卡")
        addBankCardBizService.start(stream.hashCode(), currentNode)
    }

    override fun processFindPayPassword(findPasswordBizService: FindPasswordBizService) {
        findPasswordBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:找回支付密码",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起找回支付密码")
        findPasswordBizService.start(stream.hashCode(), currentNode)
    }

    override fun processSetPayPassword(setPasswordBizService: SetPasswordBizService) {
        setPasswordBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:设置支付密码",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起设置支付密码")
        setPasswordBizService.start(stream.hashCode(), currentNode)
    }

    override fun processUserInfo(userInfoBizService: UserInfoBizService) {
        userInfoBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:用户信息",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起用户信息")
        userInfoBizService.start(stream.hashCode(), currentNode)
    }

    override fun processValueAdded(baseBizService: DefaultBizService) {
        baseBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:增值服务",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起增值服务")
        baseBizService.start(stream.hashCode(), currentNode)
    }

    override fun processCertCheck(certVerifyBizService: CertVerifyBizService) {
        certVerifyBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:校验数字证书校验",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起校验数字证书校验")
        certVerifyBizService.start(stream.hashCode(), currentNode)
    }

    override fun processUploadIdCard(uploadIdCardBizService: UploadIdCardBizService) {
        uploadIdCardBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:上传身份证",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起上传身份证")
        uploadIdCardBizService.start(stream.hashCode(), currentNode)
    }

    override fun processLivenessAuth(baseBizService: AuthPersonBizService) {
        baseBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:活体验证",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起活体验证")
        baseBizService.start(stream.hashCode(), currentNode)
    }

    override fun processIdentityAuth(authenticationBizService: AuthenticationBizService) {
        authenticationBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:身份验证",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起身份验证")
        authenticationBizService.start(stream.hashCode(), currentNode)
    }

    override fun processAutoCertDownload(autoCheckCerBizService: AutoCheckCerBizService) {
        autoCheckCerBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:自动下载证书",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起自动下载证书")
        autoCheckCerBizService.start(stream.hashCode(), currentNode)
    }

    override fun processManualCertDownload(manualCertificateBizService: ManualCertificateBizService) {
        manualCertificateBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:手动下载证书",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起手动下载证书")
        manualCertificateBizService.start(stream.hashCode(), currentNode)
    }

    override fun processBizSkip(successBizService: SuccessBizService) {
        // 业务跳过
        successBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:业务跳过",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:业务跳过")
        successBizService.start(stream.hashCode(), currentNode)
    }

    /**
     * Payment-type services get two hooks. statusReporter receives the payment status, tied to the
     * service's own bizEventType, and failureHandler receives the step outcome that drives the
     * chain.
     */
    override fun processAppPay(transferBizService: TransferBizService) {
        // 微包支付和服务号支付
        transferBizService.setPaymentResultCallback(
            statusReporter(
                transferBizService.bizEventType,
                "PaymentResult:微包支付和服务号支付"
            )
        )
        // Only this ServiceCallback reaches handleResult and proceed. The payment result callback
        // above reports status and yields 0 without moving currentNode.
        transferBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:微包支付和服务号支付",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起微包支付和服务号支付")
        transferBizService.start(stream.hashCode(), currentNode)
    }

    override fun processOrderPayment(paymentProcessorBizService: PaymentProcessorBizService) {
        // 订单支付
        paymentProcessorBizService.setPaymentResultCallback(
            statusReporter(
                paymentProcessorBizService.bizEventType,
                "PaymentResult:订单支付"
            )
        )
        paymentProcessorBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:订单支付",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起订单支付")
        paymentProcessorBizService.start(stream.hashCode(), currentNode)
    }

    override fun processTopUp(paymentFlowService: PaymentFlowService) {
        // 充值
        paymentFlowService.setPaymentResultCallback(
            statusReporter(
                paymentFlowService.bizEventType,
                "PaymentResult:充值"
            )
        )
        paymentFlowService.setServiceCallback(
            failureHandler(
                "ServiceCallback:充值",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起充值")
        paymentFlowService.start(stream.hashCode(), currentNode)
    }

    override fun processRedPacket(queryBizService: QueryBizService) {
        // 发红包
        queryBizService.setPaymentResultCallback(
            statusReporter(
                queryBizService.bizEventType,
                "PaymentResult:发红包"
            )
        )
        queryBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:发红包",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起发红包")
        queryBizService.start(stream.hashCode(), currentNode)
    }

    override fun processTransfer(bindBizService: BindBizService) {
        // 转账
        bindBizService.setPaymentResultCallback(
            statusReporter(
                bindBizService.bizEventType,
                "PaymentResult:转账"
            )
        )
        bindBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:转账",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起转账")
        bindBizService.start(stream.hashCode(), currentNode)
    }

    override fun processWithdraw(withdrawBizService: WithdrawBizService) {
        // 提现
        withdrawBizService.setPaymentResultCallback(
            statusReporter(
                withdrawBizService.bizEventType,
                "PaymentResult:提现"
            )
        )
        withdrawBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:提现",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起提现")
        withdrawBizService.start(stream.hashCode(), currentNode)
    }

    override fun processConfirmPassword(checkPwdBizService: CheckPwdBizService) {
        checkPwdBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:确认密码",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起确认密码")
        checkPwdBizService.start(stream.hashCode(), currentNode)
    }

    override fun processSmsAuth(smsVerifyBizService: SmsVerifyBizService) {
        smsVerifyBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:短信验证",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起短信验证")
        smsVerifyBizService.start(stream.hashCode(), currentNode)
    }

    override fun processConfirmPasswordRetry(validatePasswordBizService: ValidatePasswordBizService) {
        validatePasswordBizService.setServiceCallback(
            failureHandler(
                "ServiceCallback:确认密码",
                this::handleResult
            )
        )
        UserBehaviorTrackService.point(currentNode.bizCode.name, "Processor:唤起确认密码")
        validatePasswordBizService.start(stream.hashCode(), currentNode)
    }

    /**
     * Entry point for a new stream; it must precede every other method because it initialises both
     * lateinit fields.
     */
    override fun startStream(stream: BizStream) {
        // Assigned first because the log line, the cache key and proceed all read stream.
        this@BizChainProcessor.stream = stream
        DebugLogUtils.d(
            "stream.hashCode = " + stream.hashCode() + ", originBizCode = " + stream.originCode +
                    ", firstBizNode = " + stream.firstNode() +
                    ", firstBizNode.hashCode = " + stream.firstNode().hashCode()
        )
        // 登记业务流
        MetaData.instance.lock.write {
            // Keyed by stream.hashCode() and written under MetaData.instance.lock's write lock,
            // the same lock used for tokenHashes during cleanup.
            MetaData.bizStreamCache.put(stream.hashCode(), stream)
        }
        // The first node becomes the cursor before proceed, which reads currentNode to choose the
        // first service.
        currentNode = this@BizChainProcessor.stream.firstNode()
        // The Boolean is dropped here; false means the stream ended without starting any service.
        proceed()
    }

    // 上报支付结果状态
    fun statusReporter(bizCode: FenretixBizCode, eventId: String): (Status, String) -> Int {
        // The returned lambda forwards each status and cause to trackAndReportStatus and always
        // yields 0, so its result never steers the chain.
        return { status, cause -> trackAndReportStatus(eventId, bizCode, status, cause) }
    }

    // 包装业务回调，埋点后继续推进业务流程
    fun failureHandler(
        eventId: String,
        callback: Consumer1<HandlerType, Failure>
    ): (HandlerType, Failure) -> Boolean {
        // The lambda's Boolean is whatever proceed returns after the callback runs. It is true
        // when a next service was created and false when the stream ended.
        return { type, failure -> trackAndReportFailure(eventId, callback, type, failure) }
    }

    private fun trackAndReportStatus(
        eventId: String,
        bizCode: FenretixBizCode,
        status: Status,
        cause: String
    ) = run {
        // Status and cause are each sent as one formatted string; for example, a cause of abc
        // becomes cause:abc.
        UserBehaviorTrackService.point(
            currentNode.bizCode.name,
            eventId,
            MapX.toMap(String.format("status:%s", status)),
            null,
            MapX.toMap(String.format("cause:%s", cause))
        )
        // bizCode is the service's bizEventType given to statusReporter, not currentNode's code,
        // which only labels the tracking point above.
        StatsReporter.dispatchResult(
            bizCode.toAuthType(),
            status,
            cause
        )
        // Last expression of run, which makes the lambda's Int result 0.
        0
    }

    private fun trackAndReportFailure(
        eventId: String,
        callback: Consumer1<HandlerType, Failure>,
        type: HandlerType,
        failure: Failure
    ) = run {
        // Neighbours are read before handleResult moves currentNode, so next and prev describe the
        // chain as it stood when the event arrived.
        var eventMap = MapX.toMap(
            Pair("type", type),
            Pair("next", currentNode.nextNode().bizCode),
            Pair("prev", currentNode.prev().bizCode)
        )
        (stream as? RealCodeBizStream)?.let {
            // Only a RealCodeBizStream adds realBizCode; any other stream leaves the map with its
            // three entries.
            eventMap = MapX.append(eventMap, Pair("realBizCode", it.realBizCode))
        }

        UserBehaviorTrackService.point(
            currentNode.bizCode.name,
            eventId,
            eventMap,
            null,
            MapX.toMap(String.format("cause:%s", failure.cause))
        )
        // handleResult runs first so currentNode already points at the new node when proceed reads
        // it. Swapping these two lines would restart the service that just reported.
        callback.accept(type, failure)
        proceed()
    }

    /**
     * Creates the service for currentNode through serviceCls's no-argument constructor, so each
     * code's service class needs one. When no usable node remains, it ends the stream instead. It
     * returns true after creating a service and false after teardown.
     */
    fun proceed(): Boolean {
        // 检查当前节点是否有效
        if (!BizStream.isValid(currentNode)) {
            // 尝试获取当前流的根节点
            val rootNode = stream.rootNode
            // A valid rootNode takes over as the cursor, so the stream continues from there
            // instead of ending.
            if (BizStream.isValid(rootNode)) {
                // 若根节点有效，将当前节点设置为根节点
                currentNode = rootNode
            } else {
                // 查找第一个带有保存页面标志的节点
                var targetNode = stream.firstNode()
                // Walks forward from the first node to the first keepPage node. If the walk runs
                // off the end, targetNode becomes NULL_NODE and existKeepPage is false.
                while (true) {
                    if (!BizStream.isValid(targetNode)) {
                        targetNode = BizStream.NULL_NODE
                        break
                    }
                    if (targetNode.keepPage) {
                        break
                    }
                    targetNode = targetNode.nextNode()
                }
                // 检查是否存在带有保存页面标志的节点
                val existKeepPage = BizStream.isValid(targetNode)
                // This flag decides which stream is cleaned below. It is this stream when a
                // keepPage node exists; otherwise it is the previousStream of whatever
                // findPrevious returns. A null result skips cleanup entirely.
                DebugLogUtils.d("existKeepPage=$existKeepPage")
                // 记录业务行为跟踪
                UserBehaviorTrackService.point(
                    stream.originCode.name,
                    "Processor:" + if (existKeepPage) "存在页面保持业务" else "不存在页面保持业务"
                )
                // 获取上一个数据流
                val cleanupStream = if (existKeepPage) stream else ObjectX.safeRun(
                    MetaData.instance.findPrevious(stream),
                    { it.previousStream }
                )
                // 若上一个数据流存在
                if (cleanupStream != null) {
                    // 清理上一个数据流中不需要保存的页面
                    var node = cleanupStream.firstNode()
                    // Codes whose pages can be closed. Codes of keepPage nodes are never added, so
                    // their activities stay open.
                    val uselessCodes = ArrayList<FenretixBizCode>()
                    // Scans the whole cleaned stream. For example, nodes A with keepPage, then B
                    // and C without it, give [B, C]; the pageClasses of B and C are then finished
                    // in one call.
                    while (BizStream.isValid(node)) {
                        if (!node.keepPage) {
                            uselessCodes.add(node.bizCode)
                        }
                        node = node.nextNode()
                    }
                    val uselessPages = ListX.flatMap(uselessCodes) { code -> code.pageClasses.asList() }

                    // All collected page classes are finished together in a single array.
                    FenretixContextHelper.instance.finishActivities(uselessPages.toTypedArray())
                    // 清理上一个数据流的缓存记录
                    val token = cleanupStream.firstNode().evoke.token
                    // The cleaned stream's first-node token leaves MetaData.tokenHashes under the
                    // shared write lock. Afterwards, a still-valid pendingNode of that stream is
                    // published as a BizEvent through BizApi.
                    MetaData.instance.lock.write {
                        MetaData.tokenHashes.remove(token)
                    }
                    // 获取上一个数据流中待处理的节点
                    val pendingNode = cleanupStream.pendingNode
                    // 若待处理节点有效
                    if (BizStream.isValid(pendingNode)) {
                        (ApiServices.services[BizApi::class.java] as BizApi)
                            .publish(BizEvent(pendingNode))
                    }
                }
                // 当前业务流结束
                return false
            }
        }

        // 收集当前节点的业务链条信息
        val collectBizChain = stream.chainString(currentNode)

        // 获取当前节点的业务代码
        val bizCode = currentNode.bizCode

        // 记录业务行为跟踪
        UserBehaviorTrackService.point(
            bizCode.name, "Processor:正在注册",
            MapX.toMap(
                Pair("register", bizCode),
                Pair("bizChain", collectBizChain)
            )
        )

        // 若当前业务代码不是 AUTO_CHECK_CER，显示加载对话框
        if (bizCode != FenretixBizCode.AUTO_CHECK_CER) {
            // Loading is posted to BizStream.handler rather than shown directly. AUTO_CHECK_CER is
            // the one code that skips it here.
            BizStream.handler.post { LoadingDialogHelper.showLoading() }
        }

        // 获取业务服务的类对象
        val serviceCls = bizCode.serviceCls
        // 创建业务服务实例
        val bizService = serviceCls.getDeclaredConstructor().newInstance()
        // 将业务处理器附加到业务服务实例
        bizService.accept(this)

        // 成功设置业务服务，返回 true
        return true
    }

    /**
     * Applies a service's outcome to the cursor and may dispatch a final result through
     * StatsReporter. Success and the two back-step failures move currentNode. Any other failure
     * leaves it where it is, so the proceed that follows starts the same node's service again.
     */
    fun handleResult(type: HandlerType, failure: Failure) {
        // 判断失败是否为后退到前一个业务的类型
        val isBackPrevBiz = failure is BizFailure.BackPrevBizFailure
        // 根据判断结果提取真实的失败信息
        val realFailure = if (isBackPrevBiz) {
            // The smart cast exposes the wrapped failure, whose status and cause are the ones
            // reported below.
            failure.failure
        } else {
            failure
        }

        // currentNode's code is the host while currentNode is valid or the last node does not keep
        // its page. Only an invalid cursor with a keepPage last node makes the last node the host.
        var hostCode = stream.lastNode().run { if (BizStream.isValid(currentNode) || !keepPage) currentNode else this }.bizCode
        // Decides whether this outcome is reported for its host. On a back flow, a user cancel is
        // matched against the first node and any other outcome against the last node; a match
        // makes the first node the host. On a forward flow, a report happens once the cursor is
        // invalid or the host equals originCode.
        if (if (stream.isBackFlow) {
                val condition = if (realFailure is BizFailure.UserHandlerCancel) {
                    stream.firstNode().bizCode == hostCode
                } else {
                    stream.lastNode().bizCode == hostCode
                }
                if (condition) {
                    hostCode = stream.firstNode().bizCode
                }
                condition
            } else {
                val isValid = BizStream.isValid(currentNode)
                !isValid || hostCode == stream.originCode
            }) {
            (stream as? RealCodeBizStream)?.let {
                // realBizCode replaces the host only after the match test, so it changes which
                // code is reported, never whether a report happens.
                hostCode = it.realBizCode
            }

            // Ordinals 0 to 5 depend on the declaration order of FenretixBizCode, so reordering that
            // enum changes which codes are skipped here.
            when (hostCode.ordinal) {
                // 收银台业务 (isCashCounterBiz) 不在此处分发结果
                in 0..5 -> {
                }

                else -> {
                    val authType = hostCode.toAuthType()
                    // A SUCCESSFUL type reports SUCCESS whatever failure object came with it, but
                    // the cause still comes from realFailure. Every other type uses the unwrapped
                    // failure's status.
                    val status = when (type) {
                        HandlerType.SUCCESSFUL -> Status.SUCCESS
                        else -> realFailure.status
                    }
                    if (authType != null) {
                        StatsReporter.dispatchResult(
                            authType,
                            status,
                            realFailure.cause
                        )
                    } else {
                        // A host without an auth type is only logged, and nothing reaches
                        // StatsReporter.
                        DebugLogUtils.w("source=$hostCode, status=$status, cause=${realFailure.cause}")
                    }
                }
            }
        }

        // Success always advances the cursor by exactly one node. Whether and how the finished
        // page is closed depends on how much of the chain is left.
        if (HandlerType.SUCCESSFUL == type) {
            // 判断当前节点之后是否有超过2个节点
            if (stream.nodesFrom(currentNode).size > 2) {
                // 若当前节点是页面节点，关闭其页面
                if (currentNode.isPage) {
                    // Closed without waiting because more nodes follow. elif yields either the
                    // node's own page classes or UNKNOWN's.
                    FenretixContextHelper.instance.finishActivities(
                        currentNode.elif({ it.bizCode.pageClasses }, { FenretixBizCode.UNKNOWN.pageClasses })
                    )
                }
            }

            // 保存当前节点
            val current = currentNode
            // 将当前节点指向下一个节点
            currentNode = current.nextNode()

            // 判断当前流的最后一个节点是否与当前节点相同
            if (stream.lastNode() === currentNode) {
                // 若当前节点有效且为页面节点，尝试销毁该页面
                if (BizStream.isValid(current) && current.isPage) {
                    // 监听页面销毁，页面销毁后唤醒等待
                    val emptyTopListener = object : EmptyTopActivityListener() {
                        // Called for each destroyed activity while registered. Only one whose
                        // class is among the finished node's page classes wakes the waiter.
                        override fun onDestroyActivity(activity: Activity) {
                            val nodeCls = current.bizCode.pageClasses.asList()
                            if (nodeCls.contains(activity.javaClass)) {
                                // notifyAll needs the processor's monitor, which the waiting block
                                // below releases while it waits.
                                synchronized(this@BizChainProcessor) {
                                    (this@BizChainProcessor as java.lang.Object).notifyAll()
                                }
                            }
                        }
                    }
                    // Entered only when the cursor has just reached the stream's last node and the
                    // node that succeeded is a valid page. The listener is registered before
                    // finishActivities so a destroy during that call is still seen. The thread
                    // then waits at most 3000 ms and continues whether or not a matching destroy
                    // arrived.
                    synchronized(this@BizChainProcessor) {
                        val contextHelper = FenretixContextHelper.instance
                        contextHelper.registerActivityListener(emptyTopListener)
                        try {
                            contextHelper.finishActivities(
                                current.elif({ it.bizCode.pageClasses }, { FenretixBizCode.UNKNOWN.pageClasses })
                            )
                            (this@BizChainProcessor as java.lang.Object).wait(3000L)
                        } catch (e: InterruptedException) {
                            // An interrupt only prints the trace, and handleResult goes on as if
                            // the wait had ended.
                            e.printStackTrace()
                        } finally {
                            // Removed in finally, so the listener outlives only this one wait,
                            // even when finishActivities throws.
                            contextHelper.removeActivityListener(emptyTopListener)
                        }
                    }
                }

            }
        } else if (isBackPrevBiz || failure is BizFailure.FinishBizAndBackPrevBizFailure) {
            // 若失败为结束当前业务并返回前一个业务的类型，销毁当前业务
            if (failure is BizFailure.FinishBizAndBackPrevBizFailure) {
                // An UNKNOWN cursor falls back to the first node's code, so the first node's page
                // classes are finished instead of UNKNOWN's.
                val bizCode = currentNode.bizCode.let {
                    if (it == FenretixBizCode.UNKNOWN) {
                        stream.firstNode().bizCode
                    } else {
                        it
                    }
                }
                // Only FinishBizAndBackPrevBizFailure closes pages here; a plain
                // BackPrevBizFailure moves the cursor without finishing anything.
                FenretixContextHelper.instance.finishActivities(bizCode.pageClasses)
            }

            // 保存当前节点
            val current = currentNode
            // 若当前节点是页面节点，清除待处理节点并指向下一个节点
            currentNode = if (current.isPage) {
                // The waiting node's flow ends with this step's failure, which its host hears.
                stream.pendingNode.takeIf { BizStream.isValid(it) }?.let {
                    // Reported with the unwrapped failure's status and cause, before pendingNode
                    // is reset.
                    StatsReporter.dispatchResult(it.bizCode.toAuthType(), realFailure.status, realFailure.cause)
                }
                // Reset to NULL_NODE, so if proceed later cleans up this same stream it finds no
                // valid pendingNode to publish as a BizEvent.
                stream.pendingNode = BizStream.NULL_NODE
                // hideNode is cleared on the node being left before the cursor moves off it.
                current.hideNode = null
                // A page node steps forward even on a back-to-previous failure, while a non-page
                // node steps back with prev. For example, in A, B, C with B failing, B as a page
                // moves the cursor to C, and B as a non-page moves it to A.
                current.nextNode()
            } else {
                // 若当前节点不是页面节点，将当前节点指向前一个节点
                current.prev()
            }
        }
    }

}

/*
 * Runs the certificate step with no page. start asks the server for a certificate for the wallet
 * and this device, then imports its pfx as the wallet's private key. The step ends SUCCESSFUL only
 * when both calls succeed, otherwise FAILED with the first failure.
 */
package com.fenretix.sdk.wepay.core.biz.kernel.cer

import app.pay.flow.chain.BizChainProcessor
import app.pay.flow.chain.BizNode
import app.pay.flow.chain.BizProcessor
import app.pay.flow.chain.NetRequester
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.biz.kernel.HandlerType
import com.fenretix.sdk.wepay.core.meta.KeyMeta
import com.fenretix.tracker.UserBehaviorTrackService

/**
 * 自动下载证书: fetches the wallet's certificate and installs it, with no page.
 */
class AutoCheckCerBizService : BaseBizService() {

    override fun start(streamId: Int, biz: BizNode) {
        super.start(streamId, biz)
        UserBehaviorTrackService.point(bizEventType.name, "自动下载证书")
        val walletId = biz.evoke.walletId
        val request = mapOf("walletId" to walletId, "deviceNo" to KeyMeta.getDeviceMachineId())
        // The request failure passes through as it is. On success the import's failure, or null
        // when the import succeeds, becomes the result, so null means both calls worked.
        val failure = NetRequester().generateCertBySecretKey(request).either(
            { it },
            { cert -> KeyMeta.importPrivateKey(walletId, cert.pfx).either({ it }, { null }) }
        ) as Failure?
        if (failure == null) {
            resultHandler(HandlerType.SUCCESSFUL, Failure.NullFailure)
        } else {
            resultHandler(HandlerType.FAILED, failure)
        }
    }

    override fun accept(processor: BizProcessor) {
        super.accept(processor)
        (processor as BizChainProcessor).processAutoCertDownload(this)
    }
}

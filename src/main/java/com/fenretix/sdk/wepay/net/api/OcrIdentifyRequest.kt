/*
 * Sends the OCR identify request: param goes unchanged to WePayService.ocrIdentify, the Call is
 * added to requester.activeCalls before apiHandler.request runs it, and the outcome is chained
 * into OcrIdentifyConverter.
 */
package com.fenretix.sdk.wepay.net.api

import app.pay.flow.chain.ApiCallManager
import app.pay.flow.chain.WePayService
import com.fenretix.sdk.wepay.base.exception.Failure
import com.fenretix.sdk.wepay.base.processor.Either
import com.fenretix.sdk.wepay.base.processor.flatMap
import com.fenretix.sdk.wepay.domain.bean.OcrResultBean
import com.fenretix.sdk.wepay.domain.entity.OcrResultEntity
import retrofit2.Call

internal class OcrIdentifyRequest(
    private val requester: ApiCallManager,
    private val param: Any
) : (WePayService) -> Either<Failure, OcrResultBean> {

    override fun invoke(service: WePayService): Either<Failure, OcrResultBean> {
        val call: Call<OcrResultEntity> = service.ocrIdentify(param)
        // Track the call so it can be cancelled later
        requester.activeCalls.add(call)
        // OcrIdentifyConverter always yields Right, so any Left returned here comes from
        // apiHandler.request.
        return requester.apiHandler.request(call).flatMap(OcrIdentifyConverter)
    }
}

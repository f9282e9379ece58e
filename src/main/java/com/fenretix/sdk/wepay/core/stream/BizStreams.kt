/*
 * Concrete streams, each starting as a single node whose code names the step. AbortStream builds a
 * SKIP node that carries the requested code as its evoke's authType and reports its result under
 * that code.
 */
package com.fenretix.sdk.wepay.core.stream

import app.pay.flow.chain.BizNode
import com.fenretix.sdk.wepay.core.meta.Evoke
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode

/** A stream of one node of [code]; every request starts as one. */
class SetupPasswordStream(code: FenretixBizCode, node: BizNode) : BizStream(node) {
    /**
     * Builds the single node from the code and the evoke, so callers need not construct a BizNode.
     */
    constructor(code: FenretixBizCode, evoke: Evoke) : this(code, BizNode(code, evoke))
}

/** Fetches and installs the wallet's certificate with no page. */
class AutoCertStream(evoke: Evoke) : BizStream(BizNode(FenretixBizCode.AUTO_CHECK_CER, evoke))

/** The certificate page. */
class ManualCertStream(evoke: Evoke) : BizStream(BizNode(FenretixBizCode.MANUAL_CHECK_CER, evoke))

/** Checks the wallet's certificate. */
class CertCheckStream(evoke: Evoke) : BizStream(BizNode(FenretixBizCode.VERIFY_CERT, evoke))

/** A stream whose result is reported under [realBizCode] instead of its own nodes' codes. */
open class RealCodeBizStream(val realBizCode: FenretixBizCode, root: BizNode) : BizStream(root)

/** Ends a request for [code] at once: a skipped step reported as [code]. */
class AbortStream(code: FenretixBizCode) : RealCodeBizStream(code, BizNode(FenretixBizCode.SKIP, Evoke(authType = code)))

/** Publishes [node] again, as a request of its own. */
class BizEvent(node: BizNode) : BizStream(node)

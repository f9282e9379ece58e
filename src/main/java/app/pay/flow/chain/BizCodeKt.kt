package app.pay.flow.chain

import com.fenretix.sdk.wepay.core.biz.kernel.BaseBizService
import com.fenretix.sdk.wepay.core.meta.FenretixBizCode
import com.fenretix.sdk.wepay.core.meta.MetaData
import com.fenretix.sdk.wepay.core.stream.BizStream
import com.fenretix.sdk.wepay.net.bean.AuthType
import com.fenretix.sdk.wepay.utlis.PLogUtil

// 按业务编码在流程中查找节点，找不到时返回空节点
fun findBizNode(code: FenretixBizCode?, streamId: Int): BizNode {
    // A null code returns the empty node BizStream.NULL_NODE without looking up any stream.
    if (code == null) return BizStream.NULL_NODE
    val bizStream = MetaData.instance.findStream(streamId)
    val bizNode = bizStream?.find(code)
    val tempBiz = bizStream?.tempNode
    val payBiz = bizStream?.payNode
    // Order matters: a node found in the stream by code wins, then tempNode, then payNode. Each
    // must pass BizStream.isValid, and tempNode and payNode must also carry the same code. If the
    // stream is null, they can never match, because code is non-null here.
    return when {
        BizStream.isValid(bizNode) -> bizNode!!
        BizStream.isValid(tempBiz) && code == tempBiz?.bizCode -> tempBiz!!
        BizStream.isValid(payBiz) && code == payBiz?.bizCode -> payBiz!!
        else -> BizStream.NULL_NODE
    }
}

// 转化服务编码
fun Class<out BaseBizService>.toFenretixBizCode() = when (this) {
    // Branches are compared top to bottom with equals, so if two codes shared one serviceCls, the
    // earlier code would win. Any class not listed maps to UNKNOWN.
    FenretixBizCode.VERIFY_CERT.serviceCls -> FenretixBizCode.VERIFY_CERT//认证证书
    FenretixBizCode.SETUP_PAY_PASSWORD.serviceCls -> FenretixBizCode.SETUP_PAY_PASSWORD//设置支付密码
    FenretixBizCode.ACCESS_SAFETY.serviceCls -> FenretixBizCode.ACCESS_SAFETY
    FenretixBizCode.ACCESS_CARDlIST.serviceCls -> FenretixBizCode.ACCESS_CARDlIST//银行卡列表
    FenretixBizCode.RECHARGE.serviceCls -> FenretixBizCode.RECHARGE//充值
    FenretixBizCode.TRANSFER.serviceCls -> FenretixBizCode.TRANSFER//转账
    FenretixBizCode.WITHHOLDING.serviceCls -> FenretixBizCode.WITHHOLDING
    FenretixBizCode.REDPACKET.serviceCls -> FenretixBizCode.REDPACKET//红包
    FenretixBizCode.ONLINEPAY.serviceCls -> FenretixBizCode.ONLINEPAY
    FenretixBizCode.APP_PAY.serviceCls -> FenretixBizCode.APP_PAY//APP支付
    FenretixBizCode.VALUE_ADDED.serviceCls -> FenretixBizCode.VALUE_ADDED
    FenretixBizCode.VALIDATE_PASSWORD.serviceCls -> FenretixBizCode.VALIDATE_PASSWORD//验证密码
    FenretixBizCode.CHECK_SAFE_SCAN_FACE.serviceCls -> FenretixBizCode.CHECK_SAFE_SCAN_FACE
    FenretixBizCode.MANUAL_CHECK_CER.serviceCls -> FenretixBizCode.MANUAL_CHECK_CER//人工审核认证
    FenretixBizCode.AUTO_CHECK_CER.serviceCls -> FenretixBizCode.AUTO_CHECK_CER//自动审核认证
    FenretixBizCode.CHECK_PASSWORD.serviceCls -> FenretixBizCode.CHECK_PASSWORD//检测密码
    FenretixBizCode.AUTH_USER.serviceCls -> FenretixBizCode.AUTH_USER//认证用户
    FenretixBizCode.AUTH_PERSON.serviceCls -> FenretixBizCode.AUTH_PERSON//认证人
    FenretixBizCode.AUTH_IDCARD_PIC.serviceCls -> FenretixBizCode.AUTH_IDCARD_PIC//认证身份证图片
    FenretixBizCode.ADD_BANK_CARD.serviceCls -> FenretixBizCode.ADD_BANK_CARD//添加银行卡
    FenretixBizCode.FIND_PAY_PASSWORD.serviceCls -> FenretixBizCode.FIND_PAY_PASSWORD//忘记密码
    FenretixBizCode.CHECK_SMS.serviceCls -> FenretixBizCode.CHECK_SMS//核对短信
    FenretixBizCode.ACCESS_EVOKE_RESULT.serviceCls -> FenretixBizCode.ACCESS_EVOKE_RESULT
    FenretixBizCode.USER_INFO.serviceCls -> FenretixBizCode.USER_INFO//用户信息
    FenretixBizCode.SKIP.serviceCls -> FenretixBizCode.SKIP//跳过
    FenretixBizCode.ACCESS_OWN_PAYCODE.serviceCls -> FenretixBizCode.ACCESS_OWN_PAYCODE//付款码
    else -> FenretixBizCode.UNKNOWN//默认
}

fun String.toBizCode(): FenretixBizCode {
    return try {
        // valueOf needs the exact, case-sensitive enum name.
        FenretixBizCode.valueOf(this)
    } catch (e: Exception) {
        // A bad name is logged as a warning and becomes UNKNOWN instead of throwing.
        PLogUtil.w("Cannot convert $this to FenretixBizCode enum", e)
        FenretixBizCode.UNKNOWN
    }
}

fun FenretixBizCode.toAuthType(): AuthType? {
    // There is no else branch, so a new FenretixBizCode value will not compile until it is mapped
    // here. Null means the code has no AuthType.
    return when (this) {
        FenretixBizCode.RECHARGE -> AuthType.RECHARGE
        FenretixBizCode.TRANSFER -> AuthType.TRANSFER
        FenretixBizCode.WITHHOLDING -> AuthType.WITHHOLDING
        FenretixBizCode.REDPACKET -> AuthType.REDPACKET
        FenretixBizCode.ONLINEPAY -> AuthType.ONLINEPAY
        FenretixBizCode.APP_PAY -> AuthType.APP_PAY
        FenretixBizCode.VERIFY_CERT -> AuthType.VERIFY_CERT
        // The names differ here: SETUP_PAY_PASSWORD maps to FIRSTSET_PASSWORD.
        FenretixBizCode.SETUP_PAY_PASSWORD -> AuthType.FIRSTSET_PASSWORD
        FenretixBizCode.ACCESS_SAFETY -> AuthType.ACCESS_SAFETY
        FenretixBizCode.ACCESS_CARDlIST -> AuthType.ACCESS_CARDlIST
        FenretixBizCode.ACCESS_OWN_PAYCODE -> AuthType.ACCESS_OWN_PAYCODE
        FenretixBizCode.VALUE_ADDED -> AuthType.VALUE_ADDED
        FenretixBizCode.VALIDATE_PASSWORD -> AuthType.VALIDATE_PASSWORD
        FenretixBizCode.MANUAL_CHECK_CER -> AuthType.MANUAL_CHECK_CER
        FenretixBizCode.AUTO_CHECK_CER -> AuthType.AUTO_CHECK_CER
        FenretixBizCode.CHECK_PASSWORD -> null
        FenretixBizCode.AUTH_USER -> null
        FenretixBizCode.AUTH_PERSON -> AuthType.AUTH_PERSON
        FenretixBizCode.AUTH_IDCARD_PIC -> null
        FenretixBizCode.ADD_BANK_CARD -> null
        FenretixBizCode.FIND_PAY_PASSWORD -> null
        FenretixBizCode.CHECK_SMS -> null
        FenretixBizCode.ACCESS_EVOKE_RESULT -> null
        FenretixBizCode.USER_INFO -> null
        // The names differ here: CHECK_SAFE_SCAN_FACE maps to ACCESS_SAFETY_OPEN_FACE.
        FenretixBizCode.CHECK_SAFE_SCAN_FACE -> AuthType.ACCESS_SAFETY_OPEN_FACE
        FenretixBizCode.UNKNOWN -> null
        FenretixBizCode.SKIP -> null
    }
}

/*
 * Result states used by every bean shown, each with a description text.
 */
package com.fenretix.sdk.wepay.domain.bean

enum class MerchantStatus(val desc: String){
    PROCESS("返回商户处理中"),
    SUCCESS("返回商户成功"),
    FAIL("返回商户失败"),
    CANCEL("返回商户取消"),
    UNKNOWN("")
}

/*
 * Three authentication states; every constant gives desc and label the same text.
 */
package com.fenretix.sdk.wepay.domain.bean

enum class PersonAuthStatus(val desc: String, val label: String) {
    /**
     * 认证成功
     */
    SUCCESS("认证成功", "认证成功"),

    /**
     * 已过期
     */
    EXPIRED("已过期", "已过期"),

    /**
     * 未认证
     */
    NONE("未认证", "未认证"),
}

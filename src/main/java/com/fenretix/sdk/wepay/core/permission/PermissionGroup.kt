/*
 * Maps each permission group to its two toast texts, chosen by whether the refusal was once or for
 * good.
 */
package com.fenretix.sdk.wepay.core.permission

/**
 * A group of runtime permissions and the toasts shown when it is denied once ([denied]) or for good
 * ([never]).
 */
enum class PermissionGroup(val denied: String, val never: String) {
    STORAGE("存储权限被拒绝，无法继续", "存储权限已被禁止，请在设置中开启"),
    LOCATION("定位权限被拒绝，无法继续", "定位权限已被禁止，请在设置中开启"),
    PHONE("电话权限被拒绝，无法继续", "电话权限已被禁止，请在设置中开启")
}

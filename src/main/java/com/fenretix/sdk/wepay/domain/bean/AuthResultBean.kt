package com.fenretix.sdk.wepay.domain.bean

/**
 * What the token check (ValidateAndQueryInfoResultBean) and the paycode auth-items query
 * (PaycodeAuthItemsResultBean) share: the wallet owner, the auth steps the server asks for
 * (FenretixBizCode names, in order) and whether the wallet has a pay password.
 */
open class AuthResultBean(
    open val wallet: WalletResultBean,
    open val authItems: List<String>?,
    open val hasPassword: Boolean
)

package com.fenretix.sdk.wepay.domain.bean

/**
 * Base of the request bodies. [isEncryption] true asks SignedRequestInterceptor to sign the
 * request with the wallet's private key (SHA256withRSA); false sends only the SHA-256 digest of
 * the fields as hmac. The flag itself is taken out of the body before it is sent.
 */
open class IsEncryption(val isEncryption: Boolean = true)

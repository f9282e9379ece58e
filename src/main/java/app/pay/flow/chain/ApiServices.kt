/*
 * Maps each service interface to one implementation, all built when ApiServices is first used;
 * callers look a service up by its class and cast the result.
 */
package app.pay.flow.chain

/**
 * The SDK's services by interface: the settings WalletPay changes and the API that starts flows.
 */
object ApiServices {
    @JvmField
    val services: Map<Class<*>, Any> = mapOf(
        SdkConfig::class.java to SdkConfigImpl(),
        DialogConfig::class.java to DialogConfigImpl(),
        BizApi::class.java to BizFacade()
    )
}

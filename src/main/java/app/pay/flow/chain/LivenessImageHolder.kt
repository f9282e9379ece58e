/*
 * A process-wide single slot that hands one face image from the liveness session to the page.
 */
package app.pay.flow.chain

/**
 * The best face image of the last successful liveness session, kept until the page that started
 * the session takes it.
 */
object LivenessImageHolder {

    /**
     * A new session's image replaces any that has not been taken yet.
     */
    @JvmField
    var image: ByteArray? = null

    /**
     * Returns the image and forgets it, so it is used once.
     */
    @JvmStatic
    fun take(): ByteArray? = image.also { image = null }
}

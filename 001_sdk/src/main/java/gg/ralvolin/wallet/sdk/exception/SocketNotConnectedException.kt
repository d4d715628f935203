/*
 * Exception whose message and localized message both return the same fixed connection-state text.
 */
package gg.ralvolin.wallet.sdk.exception

class SocketNotConnectedException : Exception() {
    override val message: String
        get() = "Please ensure that you are connection state is available"

    override fun getLocalizedMessage(): String = message
}

package gg.ralvolin.wallet.sdk.exception

/**
 * This exception will be thrown when methods of sdk will called without initialising WalletSdk
 */
class WalletSdkNotInitialisedException : Exception() {

    /**
     * Both overrides return the same fixed text, so callers get one message regardless of locale
     * or cause.
     */
    override val message: String
        get() = "Please call initialize function before calling any other function of sdk"

    override fun getLocalizedMessage(): String = message
}

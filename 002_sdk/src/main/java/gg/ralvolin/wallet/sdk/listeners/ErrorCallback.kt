package gg.ralvolin.wallet.sdk.listeners

/**
 * Receives the error of a call whose success is reported elsewhere.
 */
interface ErrorCallback {
    /**
     * Either the failure's text or ErrorCodes.SESSION_EXPIRED when no session is live.
     */
    fun OnError(errorMessage: String)
}

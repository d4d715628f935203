package gg.ralvolin.wallet.sdk.listeners

/**
 * Receives the outcome of a call that answers with a plain string.
 */
interface Listener {
    /**
     * For a balance, this is the number as text, e.g. "12.5".
     */
    fun OnSuccess(successString: String)

    fun OnError(errorString: String)
}

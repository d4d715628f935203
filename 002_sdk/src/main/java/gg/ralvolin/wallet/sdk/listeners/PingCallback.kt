package gg.ralvolin.wallet.sdk.listeners

/**
 * Receives the pinged session's topic, or the error's message.
 */
interface PingCallback {
    /**
     * The text is the pinged session's topic.
     */
    fun OnSuccess(successString: String)

    fun OnError(errorString: String)
}

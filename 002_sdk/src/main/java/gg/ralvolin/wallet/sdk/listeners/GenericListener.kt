package gg.ralvolin.wallet.sdk.listeners

/**
 * Receives a typed model on success, or the error's message.
 */
interface GenericListener<T> {
    fun onSuccess(model: T)

    /**
     * The backend's error messages joined, or its errorData, or fallback text.
     */
    fun onError(errorString: String)
}

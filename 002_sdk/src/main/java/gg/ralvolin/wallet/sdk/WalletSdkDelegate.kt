package gg.ralvolin.wallet.sdk

/**
 * Implemented by the Unity game: receives every event of WalletSdk as a JSON string (or plain
 * string), with the extra value of a request handed back unchanged.
 */
interface WalletSdkDelegate {
    /**
     * The session and user arrive as JSON text.
     */
    fun OnSessionApproved(session: String, user: String)
    fun OnSessionRejected(session: String)
    fun OnSessionUpdate(session: String)
    fun OnSessionDelete(session: String)
    /**
     * Only the wallet's hash; completion is reported separately once the receipt is known or
     * polling ends.
     */
    fun OnTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?)
    fun OnTransactionSendError(error: String, extra: String?)
    fun OnTransactionCompletedSuccess(transactionInfo: String, extra: String?)
    fun OnTransactionCompletedError(transactionInfo: String, extra: String?)
    fun OnTokenPurchaseSuccess(response: String, extra: String?)
    fun OnTokenPurchaseError(error: String, extra: String?)
    fun OnConnectionStateChange(state: Boolean)
    fun OnError(error: String)
}

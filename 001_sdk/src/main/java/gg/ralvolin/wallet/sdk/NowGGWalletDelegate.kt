/*
 * Callback interface an implementer supplies to receive session lifecycle changes, connection
 * availability, errors, and token purchase and transaction results. Each purchase and transaction
 * callback also carries a nullable extra string.
 */
package gg.ralvolin.wallet.sdk

import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User

interface NowGGWalletDelegate {
    fun onSessionApproved(approvedSession: ApprovedSession, user: User)
    fun onSessionRejected(rejectedSession: RejectedSession)
    fun onSessionUpdate(updatedSession: UpdatedSession)
    fun onSessionDelete(deletedSession: DeletedSession)
    fun onConnectionStateChange(isAvailable:Boolean)
    fun onError(error: String)
    fun onTokenPurchaseSuccess(result: SessionRequestResponse, extra: String?)
    fun onTokenPurchaseError(error: String, extra: String?)
    fun onTransactionSendError(error: String, extra: String?)
    fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?)
    fun onTransactionCompletedSuccess(transaction: TransactionInfo, extra: String?)
    /**
     * Takes the same TransactionInfo type as the success callback, so only the method that is
     * invoked marks the transaction as failed.
     */
    fun onTransactionCompletedError(transaction: TransactionInfo, extra: String?)
}

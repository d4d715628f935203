/*
 * Declares the contract of a wallet SDK built on WalletConnect Sign. It pairs session-lifecycle
 * and result callbacks with request methods for sending transactions, connecting, buying tokens
 * and querying chain data. An optional extra string appears on both the requests and the result
 * callbacks.
 */
package gg.ralvolin.wallet.sdk.listeners

import android.app.Activity
import com.walletconnect.sign.client.Sign
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User
import org.json.JSONObject

/**
 * T and V are unconstrained, so each implementation picks the listener types for getNftBalances
 * and getTransactionDetails.
 */
interface WalletSdkInterface<T, V> {

    fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession, user: User)

    fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession)

    fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession)

    fun onSessionDelete(deletedSession: Sign.Model.DeletedSession)

    /**
     * Success carries the transaction hash and the chain it was sent on, while the error form has
     * only a message.
     */
    fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String? = null)

    fun onTransactionSendError(error: String, extra: String? = null)

    fun onTransactionCompletedSuccess(transactionInfo: TransactionInfo, extra: String? = null)

    fun onTransactionCompletedError(transactionInfo: TransactionInfo, extra: String? = null)

    /**
     * Unlike the transaction callbacks, extra has no default here, so every caller must pass it.
     */
    fun onTokenPurchaseSuccess(jsonObject: JSONObject, extra: String?)

    fun onTokenPurchaseError(error: Throwable, extra: String?)

    fun onConnectionStateChange(state: Boolean)

    fun onError(error: String)

    fun sendTransaction(
        toAddress: String,
        value: String,
        data: String?,
        caipChainId: String,
        extra: String? = null
    )

    fun connect(
        caipChainId: String,
        activity: Activity,
        successCallback: PairingInvokedCallback,
        errorCallback: ErrorCallback
    )

    fun disconnect(errorCallback: ErrorCallback)

    fun buyToken(
        valueString: String,
        caipChainId: String,
        erc20TokenContractAddress: String,
        extra: String? = null
    )

    fun getNftBalances(caipChainId: String, address: String, listener: T)

    /**
     * Token balances use the fixed Listener type instead of a generic parameter.
     */
    fun getTokenBalance(coinContractAddress: String, caipChainId: String, address: String, listener: Listener)

    fun getTransactionDetails(caipChainId: String, txnHash: String, listener: V)

    fun ping(listener: PingCallback)

}

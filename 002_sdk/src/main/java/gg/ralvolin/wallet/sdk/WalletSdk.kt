/*
 * Exposes the wallet SDK through a Listener-based API that hands results to callers as JSON
 * strings. The on… callbacks turn session, user and transaction models into JSON with the Moshi
 * instance from getMoshi, then pass them to sdkDelegate. The action methods (connect,
 * sendTransaction, buyToken and the queries) forward to BaseWalletSdk methods under different
 * names. The NFT and transaction-detail queries wrap the caller's Listener in a GenericListener
 * that serializes the typed result before calling OnSuccess. The base class is set up once, in
 * init, before any other call.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity
import com.squareup.moshi.Types
import com.walletconnect.sign.client.Sign
import gg.ralvolin.wallet.sdk.data.Nft
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User
import gg.ralvolin.wallet.sdk.listeners.ErrorCallback
import gg.ralvolin.wallet.sdk.listeners.GenericListener
import gg.ralvolin.wallet.sdk.listeners.Listener
import gg.ralvolin.wallet.sdk.listeners.PairingInvokedCallback
import gg.ralvolin.wallet.sdk.listeners.PingCallback
import gg.ralvolin.wallet.sdk.listeners.WalletSdkInterface
import java.lang.reflect.ParameterizedType
import org.json.JSONObject

/**
 * Takes the activity, keys and listener only for construction; sdkDelegate is the one field kept
 * for later callbacks.
 */
class WalletSdk(
    activity: Activity,
    apiKey: String,
    appId: String,
    listener: Listener,
    private val sdkDelegate: WalletSdkDelegate
) : BaseWalletSdk<Listener, Listener>(), WalletSdkInterface<Listener, Listener>  {
    init {
        // Passes this instance to initialise along with the caller's listener, so setup happens on
        // construction.
        initialise(activity, apiKey, appId, listener, this)
    }

    /**
     * Serializes the session and the user separately, so the delegate receives two independent
     * JSON strings.
     */
    override fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession, user : User) {
        val session = getMoshi().adapter(Sign.Model.ApprovedSession::class.java).toJson(approvedSession)
        val userJson = getMoshi().adapter(User::class.java).toJson(user)
        sdkDelegate.OnSessionApproved(session!!, userJson!!)
    }

    override fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession) {
        val session = getMoshi().adapter(Sign.Model.RejectedSession::class.java).toJson(rejectedSession)
        sdkDelegate.OnSessionRejected(session!!)
    }

    override fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession) {
        val session = getMoshi().adapter(Sign.Model.UpdatedSession::class.java).toJson(updatedSession)
        sdkDelegate.OnSessionUpdate(session!!)
    }

    override fun onSessionDelete(deletedSession: Sign.Model.DeletedSession) {
        val session = getMoshi().adapter(Sign.Model.DeletedSession::class.java).toJson(deletedSession)
        sdkDelegate.OnSessionDelete(session!!)
    }

    /**
     * Strings are passed straight through with no JSON conversion; extra may be null and is
     * forwarded unchanged.
     */
    override fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) {
        sdkDelegate.OnTransactionSendSuccess(txnHash, caipChainId, extra)
    }

    override fun onTransactionSendError(error: String, extra: String?) {
        sdkDelegate.OnTransactionSendError(error, extra)
    }

    override fun onTransactionCompletedSuccess(transactionInfo: TransactionInfo, extra: String?) {
        val info = getMoshi().adapter(TransactionInfo::class.java).toJson(transactionInfo)
        sdkDelegate.OnTransactionCompletedSuccess(info!!, extra)
    }

    /**
     * Uses the same TransactionInfo adapter as the success path, so both callbacks get the same
     * JSON shape.
     */
    override fun onTransactionCompletedError(transactionInfo: TransactionInfo, extra: String?) {
        val info = getMoshi().adapter(TransactionInfo::class.java).toJson(transactionInfo)
        sdkDelegate.OnTransactionCompletedError(info!!, extra)
    }

    override fun onTokenPurchaseSuccess(jsonObject: JSONObject, extra: String?) {
        // JSONObject.toString produces compact JSON text with no indentation.
        sdkDelegate.OnTokenPurchaseSuccess(jsonObject.toString(), extra)
    }

    override fun onTokenPurchaseError(error: Throwable, extra: String?) {
        // Sends the full stack trace, which includes the exception message, rather than the
        // message alone.
        sdkDelegate.OnTokenPurchaseError(error.stackTraceToString(), extra)
    }

    override fun onConnectionStateChange(state: Boolean) {
        sdkDelegate.OnConnectionStateChange(state)
    }

    override fun onError(error: String) {
        sdkDelegate.OnError(error)
    }

    override fun sendTransaction(
        toAddress: String,
        value: String,
        data: String?,
        caipChainId: String,
        extra: String?
    ) {
        // The data argument may be null; every other argument is forwarded unchanged.
        super.ethSendTransaction(toAddress, value, data, caipChainId, extra)
    }

    override fun connect(
        caipChainId: String,
        activity: Activity,
        successCallback: PairingInvokedCallback,
        errorCallback: ErrorCallback
    ) {
        super.connectWallet(caipChainId, activity, successCallback, errorCallback)
    }

    override fun disconnect(errorCallback: ErrorCallback) {
        super.disconnectWallet(errorCallback)
    }

    override fun buyToken(
        valueString: String,
        caipChainId: String,
        erc20TokenContractAddress: String,
        extra: String?
    ) {
        super.purchaseToken(valueString, caipChainId, erc20TokenContractAddress, extra)
    }

    override fun getNftBalances(caipChainId: String, address: String, listener: Listener) {
        // Adapts the caller's string Listener to the typed GenericListener that getNfts expects.
        super.getNfts(caipChainId, address, object : GenericListener<List<Nft>> {
            override fun onSuccess(model: List<Nft>) {
                // Type erasure leaves List::class without its element type, so a parameterized
                // List<Nft> type is built for Moshi.
                val type: ParameterizedType = Types.newParameterizedType(List::class.java, Nft::class.java)
                // A serialization failure is reported through OnError as a stack trace, so it is
                // not thrown out of onSuccess.
                try {
                    listener.OnSuccess(getMoshi().adapter<Any>(type).toJson(model)!!)
                } catch (ex: Exception) {
                    listener.OnError(ex.stackTraceToString())
                }
            }

            override fun onError(errorString: String) {
                listener.OnError(errorString)
            }
        })
    }

    override fun getTokenBalance(coinContractAddress: String, caipChainId: String, address: String, listener: Listener) {
        // Unlike the NFT and transaction queries, the caller's listener goes straight to the base
        // class with no adapter.
        super.getBalanceForToken(coinContractAddress, caipChainId, address, listener)
    }

    override fun getTransactionDetails(caipChainId: String, txnHash: String, listener: Listener) {
        super.getTransactionInfo(caipChainId, txnHash, object : GenericListener<TransactionInfo> {
            override fun onSuccess(model: TransactionInfo) {
                // This serialization is not wrapped in try, so an adapter exception propagates out
                // of onSuccess.
                val json = getMoshi().adapter(TransactionInfo::class.java).toJson(model)
                listener.OnSuccess(json!!)
            }

            override fun onError(errorString: String) {
                listener.OnError(errorString)
            }
        })
    }

    override fun ping(listener: PingCallback) {
        super.pingSession(listener)
    }

}

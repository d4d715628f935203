/*
 * Wraps BaseWalletSdk behind WalletSdkInterface and reports results to a NowGGWalletDelegate. Each
 * public call is handed to the matching base-class method with its arguments unchanged. Overridden
 * callbacks pass their results on to sdkDelegate. Session events arrive as WalletConnect Sign
 * models and are turned into the SDK's own models through a Moshi JSON round trip. When a
 * conversion yields null, the delegate gets onError instead of the event. The connection flag is
 * kept in step with the latest onConnectionStateChange.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity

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

import org.json.JSONObject

/**
 * This class will handle all communication with sdk
 * @param activity - activity used to initialise the sdk
 * @param sdkDelegate - receives session, transaction and error events
 */
class WalletSdk(
     activity : Activity,
     apiKey: String,
     appId: String,
     listener: Listener,
     private val sdkDelegate: NowGGWalletDelegate
) : BaseWalletSdk<GenericListener<List<Nft>>, GenericListener<TransactionInfo>>(), WalletSdkInterface<GenericListener<List<Nft>>, GenericListener<TransactionInfo>> {

    /**
     * Only onConnectionStateChange writes this, so it holds the last reported state, or false
     * before any report.
     */
    var isConnected: Boolean = false
        private set

    /**
     * Runs in the constructor, so the SDK is initialised once per instance. It passes this
     * instance itself as the last argument.
     */
    init {
        initialise(activity, apiKey, appId, listener, this)
    }

    /**
     * This and the following public methods forward to the base class without changing anything;
     * data and extra may be null.
     */
    override fun sendTransaction(toAddress: String, value: String, data: String?, caipChainId: String, extra: String?) {
        super.ethSendTransaction(toAddress, value, data, caipChainId, extra)
    }

    override fun connect(caipChainId: String, activity: Activity, successCallback: PairingInvokedCallback, errorCallback: ErrorCallback) {
        super.connectWallet(caipChainId, activity, successCallback, errorCallback)
    }

    override fun disconnect(errorCallback: ErrorCallback) {
        super.disconnectWallet(errorCallback)
    }

    override fun buyToken(valueString: String, caipChainId: String, erc20TokenContractAddress: String, extra: String?) {
        super.purchaseToken(valueString, caipChainId, erc20TokenContractAddress, extra)
    }

    override fun getNftBalances(caipChainId : String, address : String, listener: GenericListener<List<Nft>>){
        super.getNfts(caipChainId, address, listener)
    }

    override fun getTransactionDetails(caipChainId: String, txnHash: String, listener: GenericListener<TransactionInfo>) {
        super.getTransactionInfo(caipChainId, txnHash, listener)
    }

    override fun getTokenBalance(coinContractAddress: String, caipChainId: String, address: String, listener: Listener) {
        super.getBalanceForToken(coinContractAddress, caipChainId, address, listener)
    }

    override fun ping(listener: PingCallback) {
        super.pingSession(listener)
    }

    /**
     * This and the next three callbacks hand their arguments to the delegate unchanged.
     */
    override fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) {
        sdkDelegate.onTransactionSendSuccess(txnHash, caipChainId, extra)
    }

    override fun onTransactionSendError(error: String, extra: String?) {
        sdkDelegate.onTransactionSendError(error, extra)
    }

    override fun onTransactionCompletedSuccess(transactionInfo: TransactionInfo, extra: String?) {
        sdkDelegate.onTransactionCompletedSuccess(transactionInfo, extra)
    }

    override fun onTransactionCompletedError(transactionInfo: TransactionInfo, extra: String?) {
        sdkDelegate.onTransactionCompletedError(transactionInfo, extra)
    }

    override fun onTokenPurchaseSuccess(jsonObject: JSONObject, extra: String?) {
        // The JSONObject is printed to a string and parsed again into SessionRequestResponse by
        // Moshi. If the adapter returns null, control skips the let block and reaches onError.
        val sessionRequestResponse = getMoshi().adapter(SessionRequestResponse::class.java).fromJson(jsonObject.toString())
        sessionRequestResponse?.let {
            sdkDelegate.onTokenPurchaseSuccess(it, extra)
            // Without this return, a successful parse would also fall through and report a parsing
            // error.
            return
        }

        sdkDelegate.onError("Error occured while parsing sesssion request response ")
    }

    override fun onTokenPurchaseError(error: Throwable, extra: String?) {
        // Only the throwable's localized message reaches the delegate, and Throwable may return
        // null for it.
        sdkDelegate.onTokenPurchaseError(error.localizedMessage, extra)
    }

    override fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession, user: User) {
        // Serialising with the Sign model's adapter and parsing with ApprovedSession's adapter
        // copies the fields whose JSON names match.
        val approvedSessionModel = getMoshi().adapter(ApprovedSession::class.java)
            .fromJson(getMoshi().adapter(Sign.Model.ApprovedSession::class.java).toJson(approvedSession))

        // With apply, this is the parsed model; return keeps a successful parse from also calling
        // onError.
        approvedSessionModel?.apply {
            sdkDelegate.onSessionApproved(this, user)
            return
        }

        sdkDelegate.onError("Error occured while parsing ApprovedSession")
    }

    override fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession) {
        // Uses the same JSON round trip as onSessionApproved, but targets RejectedSession.
        val rejectedSessionModel = getMoshi().adapter(RejectedSession::class.java)
            .fromJson(getMoshi().adapter(Sign.Model.RejectedSession::class.java).toJson(rejectedSession))

        rejectedSessionModel?.apply {
            sdkDelegate.onSessionRejected(this)
            return
        }

        sdkDelegate.onError("Error occured while parsing RejectedSession")
    }

    override fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession) {
        // Uses the same JSON round trip, converting the Sign update into UpdatedSession.
        val updatedSessionModel = getMoshi().adapter(UpdatedSession::class.java)
            .fromJson(getMoshi().adapter(Sign.Model.UpdatedSession::class.java).toJson(updatedSession))

        updatedSessionModel?.apply {
            sdkDelegate.onSessionUpdate(this)
            return
        }

        sdkDelegate.onError("Error occured while parsing UpdatedSession")
    }

    override fun onSessionDelete(deletedSession: Sign.Model.DeletedSession) {
        // Uses the same JSON round trip, converting the Sign deletion into DeletedSession.
        val deletedSessionModel = getMoshi().adapter(DeletedSession::class.java)
            .fromJson(getMoshi().adapter(Sign.Model.DeletedSession::class.java).toJson(deletedSession))

        deletedSessionModel?.apply {
            sdkDelegate.onSessionDelete(this)
            return
        }

        sdkDelegate.onError("Error occured while parsing Deleted sesssion ")
    }

    override fun onError(error: String) {
        sdkDelegate.onError(error)
    }

    override fun onConnectionStateChange(state: Boolean) {
        // The flag is stored before the delegate is told, so the delegate's callback already reads
        // the new value from isConnected.
        isConnected = state
        sdkDelegate.onConnectionStateChange(state)
    }
}

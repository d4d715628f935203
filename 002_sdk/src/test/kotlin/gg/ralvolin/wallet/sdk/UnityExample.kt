/*
 * Plays one scripted game session through WalletSdk in which each delegate callback starts the
 * next step. A true connection state starts connect, and the approved session starts two balance
 * reads and a transaction. The completed transaction starts buyToken, and the purchase starts ping
 * and disconnect and sets finished. run builds the SDK with this object as its delegate and hands
 * actInWallet a check that reads finished. Every listener and every other callback only prints.
 */
package gg.ralvolin.wallet.sdk

import gg.ralvolin.wallet.sdk.listeners.ErrorCallback
import gg.ralvolin.wallet.sdk.listeners.Listener
import gg.ralvolin.wallet.sdk.listeners.PairingInvokedCallback
import gg.ralvolin.wallet.sdk.listeners.PingCallback
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Unity's part, run on Robolectric against the stand-ins; an example, not a test. The game
 * constructs WalletSdk with its delegate, which prints every string it receives.
 */
@RunWith(RobolectricTestRunner::class)
class UnityExample : WalletSdkDelegate {
    private val activity = startActivity()
    private lateinit var sdk: WalletSdk
    /**
     * Only OnTokenPurchaseSuccess sets this, so the check given to actInWallet stays false if any
     * step in the chain reports an error instead.
     */
    private var finished = false

    /**
     * One object implements all three callback interfaces so the same printer fits each SDK call;
     * name tags every line, e.g. a failed balance read prints "token balance failed: …".
     */
    private fun printing(name: String) = object : Listener, PingCallback, ErrorCallback {
        override fun OnSuccess(successString: String) = println("$name: $successString")
        override fun OnError(errorString: String) = println("$name failed: $errorString")
    }

    @Test
    fun run() {
        sdk = WalletSdk(activity, API_KEY, APP_ID, printing("initialise"), this)
        actInWallet(activity) { finished }
    }

    override fun OnConnectionStateChange(state: Boolean) {
        println("OnConnectionStateChange: $state")
        // A false state only prints; connect is started only when the connection is reported
        // available.
        if (state) sdk.connect(CHAIN, activity, object : PairingInvokedCallback {
            override fun OnSuccess() = println("pairing invoked")
        }, printing("connect"))
    }

    override fun OnSessionApproved(session: String, user: String) {
        println("OnSessionApproved: $session\n  user: $user")
        // Takes the first account and keeps what follows its last colon, e.g. "eip155:1:0xabc"
        // gives "0xabc".
        val address = JSONObject(session).getJSONArray("accounts").getString(0).substringAfterLast(':')
        sdk.getTokenBalance(TOKEN, CHAIN, address, printing("token balance"))
        sdk.getNftBalances(CHAIN, address, printing("nfts"))
        sdk.sendTransaction(RECEIVER, "0x1", null, CHAIN, "tx-1")
    }

    override fun OnTransactionCompletedSuccess(transactionInfo: String, extra: String?) {
        println("OnTransactionCompletedSuccess: $transactionInfo, extra $extra")
        sdk.buyToken("0x10", CHAIN, TOKEN, "order-1")
    }

    override fun OnTokenPurchaseSuccess(response: String, extra: String?) {
        println("OnTokenPurchaseSuccess: $response, extra $extra")
        sdk.ping(printing("ping"))
        sdk.disconnect(printing("disconnect"))
        finished = true
    }

    override fun OnSessionRejected(session: String) = println("OnSessionRejected: $session")
    override fun OnSessionUpdate(session: String) = println("OnSessionUpdate: $session")
    override fun OnSessionDelete(session: String) = println("OnSessionDelete: $session")
    override fun OnTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) =
        println("OnTransactionSendSuccess: $txnHash on $caipChainId, extra $extra")
    override fun OnTransactionSendError(error: String, extra: String?) = println("OnTransactionSendError: $error, extra $extra")
    override fun OnTransactionCompletedError(transactionInfo: String, extra: String?) =
        println("OnTransactionCompletedError: $transactionInfo, extra $extra")
    override fun OnTokenPurchaseError(error: String, extra: String?) = println("OnTokenPurchaseError: $error, extra $extra")
    override fun OnError(error: String) = println("OnError: $error")
}

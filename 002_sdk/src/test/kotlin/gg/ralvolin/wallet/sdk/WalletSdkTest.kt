/*
 * Checks WalletSdk's string-based callbacks against the stub wallet, relay and backend. Every
 * delegate callback and listener records its answer into one shared Events under a name, parsing
 * JSON strings into JSONObject first. Each test takes those answers back by name to assert on
 * them. connected() runs the full setup in order: it initialises, starts a pairing and approves it
 * through stubs.Wallet. From then on stubs.Wallet plays the user, approving, rejecting, answering
 * requests, and updating and deleting sessions.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity
import gg.ralvolin.wallet.sdk.listeners.ErrorCallback
import gg.ralvolin.wallet.sdk.listeners.Listener
import gg.ralvolin.wallet.sdk.listeners.PairingInvokedCallback
import gg.ralvolin.wallet.sdk.listeners.PingCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Wallet

/** The Unity flavour, called as the game calls it: every answer is a string. */
@RunWith(RobolectricTestRunner::class)
class WalletSdkTest {
    private val events = Events()
    private val delegate = object : WalletSdkDelegate {
        // Parsing happens as the event is recorded, so a session or user that is not valid JSON
        // throws inside the callback, not in a test's assert.
        override fun OnSessionApproved(session: String, user: String) = events.add("approved", JSONObject(session) to JSONObject(user))
        override fun OnSessionRejected(session: String) = events.add("rejected", JSONObject(session))
        override fun OnSessionUpdate(session: String) = events.add("updated", JSONObject(session))
        override fun OnSessionDelete(session: String) = events.add("deleted", JSONObject(session))
        override fun OnTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) = events.add("sent", listOf(txnHash, caipChainId, extra))
        override fun OnTransactionSendError(error: String, extra: String?) = events.add("sendError", error to extra)
        override fun OnTransactionCompletedSuccess(transactionInfo: String, extra: String?) = events.add("completed", JSONObject(transactionInfo) to extra)
        override fun OnTransactionCompletedError(transactionInfo: String, extra: String?) = events.add("failed", JSONObject(transactionInfo) to extra)
        override fun OnTokenPurchaseSuccess(response: String, extra: String?) = events.add("purchased", JSONObject(response) to extra)
        override fun OnTokenPurchaseError(error: String, extra: String?) = events.add("purchaseError", error to extra)
        override fun OnConnectionStateChange(state: Boolean) = events.add("connection", state)
        override fun OnError(error: String) = events.add("error", error)
    }
    private val activity: Activity = startActivity()

    /**
     * Failures are recorded under the name plus " error", e.g. listener("info") records them as
     * "info error".
     */
    private fun listener(name: String) = object : Listener, PingCallback {
        override fun OnSuccess(successString: String) = events.add(name, successString)
        override fun OnError(errorString: String) = events.add("$name error", errorString)
    }

    private fun initialise(appId: String = APP_ID) = WalletSdk(activity, API_KEY, appId, listener("init"), delegate)

    private fun connect(sdk: WalletSdk) {
        sdk.connect(CHAIN, activity, object : PairingInvokedCallback {
            override fun OnSuccess() = events.add("pairing", null)
        }, object : ErrorCallback {
            override fun OnError(errorMessage: String) = events.add("error", errorMessage)
        })
        // Taking the pairing event here confirms the proposal was made before a test calls
        // Wallet.approve or Wallet.reject on the URI.
        events.take<Any?>("pairing")
    }

    /** The session and user the last approval carried. */
    private lateinit var approved: Pair<JSONObject, JSONObject>

    private fun connected(): WalletSdk = initialise().also {
        events.take<String>("init")
        connect(it)
        // The stub wallet looks up the proposal by the topic in this URI and throws if connect did
        // not register one.
        Wallet.approve(activity.walletUri(), listOf("$CHAIN:$ADDRESS"))
        approved = events.take("approved")
    }

    @Test
    fun initialiseSucceedsAndReportsTheConnectionOrFailsForAnUnknownApp() {
        initialise()
        assertEquals("Initialised Demo Game", events.take("init"))
        assertEquals(true, events.take("connection"))
        initialise("unknown-app")
        // The stub backend builds this message from the request path, here client/unknown-app.
        assertEquals("Nothing found for client/unknown-app", events.take("init error"))
    }

    @Test
    fun connectEndsInTheApprovedSessionAndUserAsJsonOrInARejection() {
        val sdk = connected()
        val (session, user) = approved
        // The stub wallet passes the account list through unchanged, so the first account is
        // exactly the one approved.
        assertEquals("$CHAIN:$ADDRESS", session.getJSONArray("accounts").getString(0))
        assertEquals("Ada", user.getString("name"))

        // A second proposal on the same SDK; rejecting it reports the reason as JSON.
        connect(sdk)
        Wallet.reject(activity.walletUri(), "User rejected")
        assertEquals("User rejected", events.take<JSONObject>("rejected").getString("reason"))
    }

    @Test
    fun buyTokenAndSendTransactionAnswerWithTheirExtra() {
        val sdk = connected()
        sdk.buyToken("0x10", CHAIN, TOKEN, "order-1")
        Wallet.respond("0xfeed")
        val (response, extra) = events.take<Pair<JSONObject, String?>>("purchased")
        // The wallet's result sits under result.result in the response JSON, and the extra given
        // to buyToken comes back with it.
        assertEquals("0xfeed" to "order-1", response.getJSONObject("result").getString("result") to extra)
        sdk.buyToken("0x10", CHAIN, TOKEN, "order-2")
        Wallet.respondError(4001, "User rejected the request")
        val (error, errorExtra) = events.take<Pair<String, String?>>("purchaseError")
        assertTrue(error.contains("User rejected the request") && errorExtra == "order-2")

        sdk.sendTransaction(RECEIVER, "0x1", null, CHAIN, "tx-1")
        // Wallet.respond removes the oldest queued request and fails on an empty queue, so this
        // waits until sendTransaction has queued its request.
        until { Wallet.requests.isNotEmpty() }
        Wallet.respond("0xbbb0")
        assertEquals(listOf("0xbbb0", CHAIN, "tx-1"), events.take("sent"))
        // After the hash is sent, the test expects the receipt lookup to end as a completed error
        // with status 0x0, still tagged tx-1.
        val (receipt, txExtra) = events.take<Pair<JSONObject, String?>>("failed")
        assertEquals("0x0" to "tx-1", receipt.getString("status") to txExtra)
    }

    @Test
    fun readsAnswerJsonOrTheBackendsError() {
        val sdk = initialise()
        sdk.getNftBalances(CHAIN, ADDRESS, listener("nfts"))
        val nfts = JSONArray(events.take<String>("nfts"))
        assertEquals(listOf("Sword", "Shield"), (0 until nfts.length()).map { nfts.getJSONObject(it).getJSONObject("metadata").getString("name") })
        sdk.getTransactionDetails(CHAIN, "0xaaa1", listener("info"))
        assertEquals("0x1", JSONObject(events.take<String>("info")).getString("status"))
        sdk.getTokenBalance(TOKEN, CHAIN, ADDRESS, listener("balance"))
        assertEquals("12.5", events.take("balance"))
        sdk.getTransactionDetails(CHAIN, "0xunknown", listener("info"))
        // An unknown hash yields the backend's not-found message, keyed by the path
        // transaction/<chain>/<hash>.
        assertEquals("Nothing found for transaction/$CHAIN/0xunknown", events.take("info error"))
    }

    @Test
    fun pingDisconnectAndWalletSideUpdateAndDelete() {
        val sdk = connected()
        val topic = approved.first.getString("topic")
        sdk.ping(listener("ping"))
        // The stub relay answers a ping on a live session with its topic, which arrives as the
        // success string.
        assertEquals(topic, events.take("ping"))
        Wallet.update(listOf("$CHAIN:$RECEIVER"))
        assertEquals(topic, events.take<JSONObject>("updated").getString("topic"))
        Wallet.delete("User disconnected")
        assertEquals("User disconnected", events.take<JSONObject>("deleted").getString("reason"))

        // Delete removed the session, so a fresh pairing and approval give disconnect a live
        // session to end.
        connect(sdk)
        Wallet.approve(activity.walletUri(), listOf("$CHAIN:$ADDRESS"))
        events.take<Any>("approved")
        sdk.disconnect(object : ErrorCallback {
            override fun OnError(errorMessage: String) = events.add("error", errorMessage)
        })
        // After disconnect the stub relay has no session for the topic, and ping is expected to
        // fail with SESSION_EXPIRED.
        sdk.ping(listener("ping"))
        assertEquals(ErrorCodes.SESSION_EXPIRED, events.take("ping error"))
    }
}

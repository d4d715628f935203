/*
 * Tests the singleton manager on Robolectric against the backend and wallet from the stubs
 * package, going through initialise, pairing, approval, wallet requests, backend reads, ping,
 * disconnect and wallet-side changes. The delegate records every callback in Events under a short
 * name, and each test takes those events back in the order it expects them. The helpers build on
 * one another: initialise sets the SDK up, pair needs it set up to propose a session, and connect
 * runs both and then lets the wallet approve. Each test starts from a fresh manager and a fresh
 * activity, so no session or callback carries over from an earlier test.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity
import gg.ralvolin.wallet.sdk.data.Nft
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User
import gg.ralvolin.wallet.sdk.exception.SocketNotConnectedException
import gg.ralvolin.wallet.sdk.exception.WalletSdkNotInitialisedException
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Wallet

@RunWith(RobolectricTestRunner::class)
class NowGGWalletSdkManagerTest {
    /**
     * Filled from the delegate below; take runs the main looper until an event of the asked name
     * is there, so callbacks posted by the SDK's main-thread scope get the chance to run.
     */
    private val events = Events()
    /**
     * Each callback records its arguments under one name, with two arguments as a Pair and three
     * as a List; take casts to the type it is asked for, so a test must ask for the same shape
     * that is recorded here.
     */
    private val delegate = object : NowGGWalletDelegate {
        override fun onSessionApproved(approvedSession: ApprovedSession, user: User) = events.add("approved", approvedSession to user)
        override fun onSessionRejected(rejectedSession: RejectedSession) = events.add("rejected", rejectedSession)
        override fun onSessionUpdate(updatedSession: UpdatedSession) = events.add("updated", updatedSession)
        override fun onSessionDelete(deletedSession: DeletedSession) = events.add("deleted", deletedSession)
        override fun onConnectionStateChange(isAvailable: Boolean) = events.add("connection", isAvailable)
        override fun onError(error: String) = events.add("error", error)
        override fun onTokenPurchaseSuccess(result: SessionRequestResponse, extra: String?) = events.add("purchased", result to extra)
        override fun onTokenPurchaseError(error: String, extra: String?) = events.add("purchaseError", error to extra)
        override fun onTransactionSendError(error: String, extra: String?) = events.add("sendError", error to extra)
        override fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) =
            events.add("sent", listOf(txnHash, caipChainId, extra))
        override fun onTransactionCompletedSuccess(transaction: TransactionInfo, extra: String?) = events.add("completed", transaction to extra)
        override fun onTransactionCompletedError(transaction: TransactionInfo, extra: String?) = events.add("failed", transaction to extra)
    }
    private lateinit var activity: Activity
    private lateinit var manager: NowGGWalletSdkManager

    /** Each test starts as a new process would, with no manager yet. */
    @Before
    fun setUp() {
        // Sets the private static field "instance" to null through reflection, so getInstance
        // builds a new manager instead of returning one that still holds an earlier test's session
        // and delegate.
        NowGGWalletSdkManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // startActivity also sets BACKEND_URL_PROPERTY to the local backend's port;
        // BaseWalletSdk.initialise reads that property when it builds Retrofit, so this has to
        // happen before any initialise.
        activity = startActivity()
        manager = NowGGWalletSdkManager.getInstance()
    }

    /**
     * Returns "done" when the success callback runs, or the error text when the error callback
     * runs; for example, an unknown appId gives the backend's "Nothing found for
     * client/unknown-app".
     */
    private fun initialise(appId: String = APP_ID): String {
        var outcome: String? = null
        manager.initialize(activity, API_KEY, appId, delegate, { outcome = "done" }, { outcome = it })
        // Both outcomes arrive on the main looper, so this waits by running the looper until one
        // of them has set outcome.
        until { outcome != null }
        return outcome!!
    }

    /** Connects until the pairing is invoked; answers the URI the wallet app was opened on. */
    private fun pair(): String {
        // The pairing callback runs only after the wallet app's intent has been started, so once
        // "pairing" is taken the started intent can be read.
        manager.connect(CHAIN, activity, { events.add("pairing", null) }, { fail(it) })
        events.take<Any?>("pairing")
        return activity.walletUri()
    }

    /**
     * Initialises, lets the wallet approve ADDRESS on CHAIN, and returns the session and user
     * passed to onSessionApproved, which arrive only after the backend's user lookup.
     */
    private fun connect(): Pair<ApprovedSession, User> {
        initialise()
        Wallet.approve(pair(), listOf("$CHAIN:$ADDRESS"))
        return events.take("approved")
    }

    @Test
    fun guardsRefuseCallsBeforeInitialiseAndWhileTheConnectionIsDown() {
        // Before initialize, ping throws at once rather than reporting through its error callback.
        assertThrows(WalletSdkNotInitialisedException::class.java) { manager.ping({}, {}) }
        manager.initialize(activity, API_KEY, APP_ID, delegate, {}, { fail(it) })
        // Right after initialize, before any connection event, buyToken throws
        // SocketNotConnectedException.
        assertThrows(SocketNotConnectedException::class.java) { manager.buyToken(TOKEN, "0x1", CHAIN, null) }
        // Once the connection is reported as available, pairing goes through.
        assertEquals(true, events.take("connection"))
        pair()
    }

    @Test
    fun initialiseFailsWithTheBackendsErrorAndCanBeRetried() {
        // The error text comes from the backend's answer, passed on by BaseWalletSdk's data() and
        // fetch.
        assertEquals("Nothing found for client/unknown-app", initialise("unknown-app"))
        assertThrows(WalletSdkNotInitialisedException::class.java) { manager.ping({}, {}) }
        // A failed initialise leaves the manager usable: a second call on the same instance
        // succeeds.
        assertEquals("done", initialise())
    }

    @Test
    fun connectEndsInTheApprovedSessionWithItsUserOrInARejection() {
        val (session, user) = connect()
        // Each account is CAIP-10 text, "eip155:1" followed by ":" and the address.
        assertEquals(listOf("$CHAIN:$ADDRESS"), session.namespaces.getValue("eip155").accounts)
        assertEquals("Wallet", session.metaData?.name)
        assertEquals("Ada" to "ada@game.invalid", user.name to user.emailId)

        // A second pairing on the same manager can end in a rejection, and the wallet's reason is
        // passed through unchanged.
        Wallet.reject(pair(), "User rejected")
        assertEquals("User rejected", events.take<RejectedSession>("rejected").reason)
        // The account "eip155:1:0x4444…" is split at its last ':' into the chain "eip155:1" and
        // RECEIVER; the backend has no user for it, so onError gets the message and
        // onSessionApproved is never called.
        Wallet.approve(pair(), listOf("$CHAIN:$RECEIVER"))
        assertEquals("Nothing found for user/$CHAIN/$RECEIVER", events.take("error"))
    }

    @Test
    fun buyTokenHandsBackTheWalletsAnswerOrRefusalWithExtra() {
        connect()
        manager.buyToken(TOKEN, "0x10", CHAIN, "order-1")
        // The request's params are a JSON array holding one transaction, whose from, to and value
        // purchaseToken filled in from the session's address, TOKEN and the amount.
        val transaction = JSONArray(Wallet.requests.single().params).getJSONObject(0)
        assertEquals(listOf(ADDRESS, TOKEN, "0x10"), listOf("from", "to", "value").map(transaction::getString))
        Wallet.respond("0xfeed")
        val (response, extra) = events.take<Pair<SessionRequestResponse, String?>>("purchased")
        // result.result is the wallet's answer, method is always eth_sendTransaction, and the
        // extra comes back unchanged.
        assertEquals(listOf("0xfeed", "eth_sendTransaction", "order-1"), listOf(response.result.result, response.method, extra))

        manager.buyToken(TOKEN, "0x10", CHAIN, "order-2")
        // An answer with no result becomes "code: message", and it goes to the purchase error
        // callback with that request's extra.
        Wallet.respondError(4001, "User rejected the request")
        assertEquals("4001: User rejected the request" to "order-2", events.take("purchaseError"))
    }

    @Test
    fun sendTransactionReportsTheHashThenCompletionByTheReceiptsStatus() {
        connect()
        // The request reaches the wallet only after the backend's transaction config has been
        // fetched, so the test waits for it rather than reading it at once.
        manager.sendTransaction(RECEIVER, "0x1", null, CHAIN, "tx-1")
        until { Wallet.requests.isNotEmpty() }
        // The gas value comes from the backend config's gasLimit, not from the caller.
        assertEquals("0x5208", JSONArray(Wallet.requests.single().params).getJSONObject(0).getString("gas"))
        Wallet.respond("0xaaa1")
        // The send success is reported first; the completion follows once the receipt has been
        // polled from the backend.
        assertEquals(listOf("0xaaa1", CHAIN, "tx-1"), events.take("sent"))
        val (receipt, extra) = events.take<Pair<TransactionInfo, String?>>("completed")
        // Status "0x1" selects onTransactionCompletedSuccess.
        assertEquals("0x1" to "tx-1", receipt.status to extra)

        manager.sendTransaction(RECEIVER, "0x1", "0xabcd", CHAIN, "tx-2")
        until { Wallet.requests.isNotEmpty() }
        Wallet.respond("0xbbb0")
        // The backend's receipt for the hash 0xbbb0 has status "0x0", and any status other than
        // "0x1" goes to onTransactionCompletedError.
        assertEquals("0x0", events.take<Pair<TransactionInfo, String?>>("failed").first.status)

        manager.sendTransaction(RECEIVER, "0x1", null, CHAIN, "tx-3")
        until { Wallet.requests.isNotEmpty() }
        // A refusal from the wallet ends at onTransactionSendError with "code: message", and no
        // polling starts.
        Wallet.respondError(4001, "User rejected the request")
        assertEquals("4001: User rejected the request" to "tx-3", events.take("sendError"))
    }

    @Test
    fun readsNftsTransactionInfoAndTokenBalanceOrTheBackendsError() {
        // Backend reads need only initialise, not a session.
        initialise()
        manager.getNfts(CHAIN, ADDRESS, { events.add("nfts", it) }, { fail(it) })
        assertEquals(listOf("Sword", "Shield"), events.take<List<Nft>>("nfts").map { it.metadata?.name })
        manager.getTransactionInfo(CHAIN, "0xaaa1", { events.add("info", it) }, { fail(it) })
        assertEquals("0x1", events.take<TransactionInfo>("info").status)
        manager.getTokenBalance(TOKEN, CHAIN, ADDRESS, { events.add("balance", it) }, { fail(it) })
        // The balance is a Float in the answer and is handed on through toString, so 12.5 arrives
        // as "12.5".
        assertEquals("12.5", events.take("balance"))
        manager.getNfts(CHAIN, "0xunknown", { fail() }, { events.add("nftError", it) })
        // A backend error on a read goes to that call's own error callback, not to the delegate.
        assertEquals("Nothing found for nfts/$CHAIN/0xunknown", events.take("nftError"))
    }

    @Test
    fun pingAndDisconnectReachTheLiveSessionOnly() {
        // Destructuring takes only the session and ignores the user.
        val (session) = connect()
        manager.ping({ events.add("pong", it) }, { fail(it) })
        assertEquals(session.topic, events.take("pong"))
        // disconnect reports only failures, so any callback here fails the test; the local session
        // is cleared right away.
        manager.disconnect { fail(it) }
        manager.ping({ fail() }, { events.add("pingError", it) })
        // With no session left, ping reports SESSION_EXPIRED without reaching WalletConnect.
        assertEquals(ErrorCodes.SESSION_EXPIRED, events.take("pingError"))
        // A second disconnect also finds no session and reports SESSION_EXPIRED.
        manager.disconnect { events.add("disconnectError", it) }
        assertEquals(ErrorCodes.SESSION_EXPIRED, events.take("disconnectError"))
    }

    @Test
    fun walletSideUpdateAndDeleteReachTheDelegate() {
        connect()
        // The update is passed on to the delegate with the wallet's new accounts.
        Wallet.update(listOf("$CHAIN:$RECEIVER"))
        assertEquals(listOf("$CHAIN:$RECEIVER"), events.take<UpdatedSession>("updated").namespaces.getValue("eip155").accounts)
        // A delete whose topic matches the live session clears it, so the ping that follows gets
        // SESSION_EXPIRED.
        Wallet.delete("User disconnected")
        assertEquals("User disconnected", events.take<DeletedSession>("deleted").reason)
        manager.ping({ fail() }, { events.add("pingError", it) })
        assertEquals(ErrorCodes.SESSION_EXPIRED, events.take("pingError"))
    }
}

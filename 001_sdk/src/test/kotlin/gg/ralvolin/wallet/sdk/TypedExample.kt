/*
 * Drives the whole flow from an activity, where each callback starts the next step: onCreate
 * initialises, an available connection starts connect, approval reads the balance and NFTs and
 * sends a transaction, a completed transaction buys the token, and a successful purchase pings,
 * disconnects and sets finished. TypedExample starts this activity and uses actInWallet to approve
 * the pairing and answer each wallet request until finished is true. Every other callback only
 * prints.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity
import android.os.Bundle
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An app's activity using the typed SDK through its manager; it prints every callback it receives. */
class ExampleActivity : Activity(), NowGGWalletDelegate {
    /**
     * Taken when the activity is constructed, before onCreate calls initialize; nothing here
     * resets the singleton.
     */
    private val manager = NowGGWalletSdkManager.getInstance()
    /**
     * Set only once the ping has succeeded; the runner polls it to know when to stop.
     */
    var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager.initialize(this, API_KEY, APP_ID, this, { println("initialised") }, { println("initialise failed: $it") })
    }

    override fun onConnectionStateChange(isAvailable: Boolean) {
        println("connection available: $isAvailable")
        // Each report of an available connection starts a new connect.
        if (isAvailable) manager.connect(CHAIN, this, { println("pairing invoked") }, { println("connect failed: $it") })
    }

    override fun onSessionApproved(approvedSession: ApprovedSession, user: User) {
        println("session approved: $approvedSession\n  user: $user")
        // The first account is CAIP-10 text; for example "eip155:1:0x71c7…" gives the address
        // "0x71c7…" after its last ':'.
        val address = approvedSession.accounts.first().substringAfterLast(':')
        manager.getTokenBalance(TOKEN, CHAIN, address, { println("token balance: $it") }, { println("balance failed: $it") })
        manager.getNfts(CHAIN, address, { println("nfts: $it") }, { println("nfts failed: $it") })
        // The result comes back through onTransactionSendSuccess and later
        // onTransactionCompletedSuccess or onTransactionCompletedError, not through a return
        // value.
        manager.sendTransaction(RECEIVER, "0x1", null, CHAIN, "tx-1")
    }

    override fun onTransactionCompletedSuccess(transaction: TransactionInfo, extra: String?) {
        println("transaction completed: $transaction, extra $extra")
        // The purchase is made only after the transaction has completed successfully, so the
        // wallet sees the two requests one after the other.
        manager.buyToken(TOKEN, "0x10", CHAIN, "order-1")
    }

    override fun onTokenPurchaseSuccess(result: SessionRequestResponse, extra: String?) {
        println("token purchased: $result, extra $extra")
        // On pong, disconnect is called (its lambda runs only on failure) and then finished is
        // set; if the ping fails, finished stays false and the run ends when until's deadline
        // passes.
        manager.ping({ println("ping: $it"); manager.disconnect { println("disconnect failed: $it") }; finished = true }) {
            println("ping failed: $it")
        }
    }

    override fun onSessionRejected(rejectedSession: RejectedSession) = println("session rejected: $rejectedSession")
    override fun onSessionUpdate(updatedSession: UpdatedSession) = println("session updated: $updatedSession")
    override fun onSessionDelete(deletedSession: DeletedSession) = println("session deleted: $deletedSession")
    override fun onError(error: String) = println("error: $error")
    override fun onTokenPurchaseError(error: String, extra: String?) = println("token purchase failed: $error, extra $extra")
    override fun onTransactionSendError(error: String, extra: String?) = println("transaction send failed: $error, extra $extra")
    override fun onTransactionSendSuccess(txnHash: String, caipChainId: String, extra: String?) =
        println("transaction sent: $txnHash on $caipChainId, extra $extra")
    override fun onTransactionCompletedError(transaction: TransactionInfo, extra: String?) =
        println("transaction failed: $transaction, extra $extra")
}

/** Runs the example app on Robolectric against the stand-ins; an example, not a test. */
@RunWith(RobolectricTestRunner::class)
class TypedExample {
    @Test
    fun run() {
        // startActivity points the SDK at the local backend before it builds and sets up
        // ExampleActivity, so onCreate initialises against it.
        val activity = startActivity(ExampleActivity::class.java) as ExampleActivity
        // actInWallet answers a request to TOKEN with "0xfeed" and any other request with
        // "0xaaa1", and keeps going until finished or the 10 s deadline.
        actInWallet(activity) { activity.finished }
    }
}

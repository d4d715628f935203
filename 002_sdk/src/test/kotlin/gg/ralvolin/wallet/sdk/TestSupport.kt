package gg.ralvolin.wallet.sdk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.json.JSONArray
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.Backend
import stubs.Wallet

// Shared by both flavours' tests and examples.
const val APP_ID = "demo-app"
const val API_KEY = "demo-api-key"
const val CHAIN = "eip155:1"
const val ADDRESS = "0x71c7656ec7ab88b098defb751b7401b5f6d8976f"
const val TOKEN = "0x2222222222222222222222222222222222222222"
const val RECEIVER = "0x4444444444444444444444444444444444444444"

private val backend by lazy { Backend.start() }

/** Starts the backend stand-in once, and an activity whose SDK calls reach it. */
fun startActivity(type: Class<out Activity> = Activity::class.java): Activity {
    System.setProperty(BACKEND_URL_PROPERTY, "http://127.0.0.1:${backend.address.port}/")
    return Robolectric.buildActivity(type).setup().get()
}

/**
 * Acts as a person in the wallet app until done: approves each session the activity opens the
 * wallet on, and each request (a purchase of TOKEN, or a transaction whose receipt the backend has).
 */
fun actInWallet(activity: Activity, done: () -> Boolean) = until {
    // Every wallet opening is approved with ADDRESS on CHAIN.
    shadowOf(activity).nextStartedActivity?.let { Wallet.approve(it.dataString!!, listOf("$CHAIN:$ADDRESS")) }
    Wallet.requests.firstOrNull()?.let {
        // Purchases of TOKEN get "0xfeed". Other transactions get "0xaaa1", whose receipt the
        // backend has.
        Wallet.respond(if (JSONArray(it.params).getJSONObject(0).getString("to") == TOKEN) "0xfeed" else "0xaaa1")
    }
    done()
}

/** Runs the main looper, as the app's main thread would, until the condition holds. */
fun until(condition: () -> Boolean) {
    // Gives up after 10 s; check then throws "Timed out".
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        // idle runs the queued main-thread tasks. The sleep lets the IO threads make progress.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** The URI the activity last opened a wallet app on. */
fun Activity.walletUri(): String {
    // nextStartedActivity removes the intent it returns, so each opening is read once.
    val intent = shadowOf(this).nextStartedActivity
    check(intent.action == Intent.ACTION_VIEW)
    return intent.dataString!!
}

/** What a delegate received: each callback's name with what it carries, in order. */
class Events {
    private val received = mutableListOf<Pair<String, Any?>>()

    fun add(name: String, payload: Any?) {
        received += name to payload
    }

    /** Waits for the next event of that name and takes it. */
    @Suppress("UNCHECKED_CAST")
    fun <T> take(name: String): T {
        until { received.any { it.first == name } }
        // Takes the earliest match, so events of one name come out in the order received. A wrong
        // T fails only where the value is used.
        return received.removeAt(received.indexOfFirst { it.first == name }).second as T
    }
}

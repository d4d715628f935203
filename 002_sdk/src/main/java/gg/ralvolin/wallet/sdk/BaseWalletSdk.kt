/*
 * Ties the wallet backend's REST calls, made through Retrofit and collected as flows, to a
 * WalletConnect Sign client acting as the dapp. initialise has to run first: it sets the callback
 * and the api, then starts SignClient with the client details the backend returns and registers
 * the delegate. Session-bound calls read the session that onSessionApproved stores and report
 * SESSION_EXPIRED when there is none. Each wallet request registers a handler in pendingRequests
 * under its request id, and the delegate's response event removes and runs that handler. Every
 * result is posted to a main-thread scope before it reaches a callback.
 */
package gg.ralvolin.wallet.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.gson.GsonBuilder
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.walletconnect.sign.client.Sign
import com.walletconnect.sign.client.SignClient
import gg.ralvolin.wallet.sdk.data.Nft
import gg.ralvolin.wallet.sdk.data.NftMetaData
import gg.ralvolin.wallet.sdk.data.NftMetaDataDeserializer
import gg.ralvolin.wallet.sdk.data.Response
import gg.ralvolin.wallet.sdk.data.TransactionConfigParams
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.listeners.ErrorCallback
import gg.ralvolin.wallet.sdk.listeners.GenericListener
import gg.ralvolin.wallet.sdk.listeners.Listener
import gg.ralvolin.wallet.sdk.listeners.PairingInvokedCallback
import gg.ralvolin.wallet.sdk.listeners.PingCallback
import gg.ralvolin.wallet.sdk.listeners.WalletSdkInterface
import gg.ralvolin.wallet.sdk.network.ApiHelper
import gg.ralvolin.wallet.sdk.network.ApiHelperImpl
import gg.ralvolin.wallet.sdk.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** System property holding the wallet backend's base URL; unset, it is this machine's loopback. */
const val BACKEND_URL_PROPERTY = "gg.ralvolin.wallet.sdk.backendUrl"
/**
 * Used only when BACKEND_URL_PROPERTY is unset.
 */
private const val DEFAULT_BACKEND_URL = "http://127.0.0.1:8080/"
/**
 * initialise appends the projectId from the backend's client info as a query parameter.
 */
private const val RELAY_URL = "wss://relay.walletconnect.com"
/**
 * The only method proposed in connectWallet and the only one request sends.
 */
private const val SEND_TRANSACTION = "eth_sendTransaction"
/**
 * Receipt polling makes at most 10 lookups with a 3 s delay after each, so it gives up after about
 * 30 s plus request time.
 */
private const val RECEIPT_ATTEMPTS = 10
private const val RECEIPT_INTERVAL_MS = 3_000L

/**
 * The Kotlin reflection adapter lets Moshi serialise Sign model classes, as purchaseToken does;
 * subclasses reach it through getMoshi.
 */
private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

/** The message a failure is reported with. */
private fun Throwable.text(): String = message ?: toString()

/**
 * The core both flavours share: the wallet backend's calls and the WalletConnect session. Every
 * outcome reaches the callbacks on the main thread; T and V are the flavour's listener types.
 */
abstract class BaseWalletSdk<T, V> : WalletSdkInterface<T, V> {
    // With SupervisorJob, a failed coroutine does not cancel its siblings; Dispatchers.Main makes
    // every launched block run on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    // Set in initialise; any backend call before that throws UninitializedPropertyAccessException.
    private lateinit var api: ApiHelper
    private lateinit var callback: WalletSdkInterface<T, V>
    // Set on approval; cleared by disconnectWallet or by a delete with the same topic. Null means
    // SESSION_EXPIRED for ping, disconnect, purchases and transactions.
    private var session: Sign.Model.ApprovedSession? = null

    /** Handlers of the requests the wallet has not answered yet, by request id. */
    private val pendingRequests = mutableMapOf<Long, (Sign.Model.SessionRequestResponse) -> Unit>()

    protected fun getMoshi(): Moshi = moshi

    // WalletConnect may call these off the main thread, so each one only posts its work through
    // onMain.
    private val dappDelegate = object : SignClient.DappDelegate {
        override fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession) = onMain {
            // The session is stored before the user lookup, so it stays live even when the lookup
            // fails and onError is called instead of onSessionApproved.
            session = approvedSession
            val account = approvedSession.accounts.first()
            // An account such as "eip155:1:0xabc" splits at its last ':' into the chain "eip155:1"
            // and the address "0xabc", which are the parameters of the user lookup.
            fetch(api.userInfo(account.substringBeforeLast(':'), account.substringAfterLast(':')), callback::onError) {
                callback.onSessionApproved(approvedSession, it)
            }
        }

        override fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession) = onMain {
            callback.onSessionRejected(rejectedSession)
        }

        override fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession) = onMain {
            callback.onSessionUpdate(updatedSession)
        }

        override fun onSessionDelete(deletedSession: Sign.Model.DeletedSession) = onMain {
            // A delete for some other topic leaves the current session in place but is still
            // passed on.
            if (session?.topic == deletedSession.topic) session = null
            callback.onSessionDelete(deletedSession)
        }

        override fun onSessionRequestResponse(response: Sign.Model.SessionRequestResponse) = onMain {
            pendingRequests.remove(response.result.id)?.invoke(response)
        }

        override fun onConnectionStateChange(state: Sign.Model.ConnectionState) = onMain {
            callback.onConnectionStateChange(state.isAvailable)
        }

        override fun onError(error: Sign.Model.Error) = onMain {
            callback.onError(error.throwable.text())
        }
    }

    /**
     * Fetches the client's details for appId, starts WalletConnect with them and listens to it;
     * the backend is called with apiKey at the URL of BACKEND_URL_PROPERTY.
     */
    protected fun initialise(
        activity: Activity,
        apiKey: String,
        appId: String,
        listener: Listener,
        callback: WalletSdkInterface<T, V>,
    ) {
        // Stored before anything else, so delegate events and request results have a target.
        this.callback = callback
        // NftMetaData uses its own deserializer; every other type goes through Gson's defaults.
        val gson = GsonBuilder().registerTypeAdapter(NftMetaData::class.java, NftMetaDataDeserializer()).create()
        // Adds X-Api-Key to every request this client sends.
        val client = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("X-Api-Key", apiKey).build()) }
            .build()
        // The property is read on each initialise, so a later call can point at a different
        // backend.
        val retrofit = Retrofit.Builder()
            .baseUrl(System.getProperty(BACKEND_URL_PROPERTY) ?: DEFAULT_BACKEND_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        api = ApiHelperImpl(retrofit.create(ApiService::class.java))

        // Client info errors go to listener.OnError, and SignClient is not started.
        fetch(api.clientInfo(appId), listener::OnError) { info ->
            val metadata = Sign.Model.AppMetaData(info.name, info.name, info.appUrl, listOf(info.icon), null)
            // If SignClient.initialize has called its error callback by the time it returns, that
            // failure is reported and the delegate is not registered.
            var failure: String? = null
            SignClient.initialize(Sign.Params.Init(activity.application, "$RELAY_URL?projectId=${info.wcProjectId}", metadata)) {
                failure = it.throwable.text()
            }
            failure?.let { return@fetch listener.OnError(it) }
            SignClient.setDappDelegate(dappDelegate)
            listener.OnSuccess("Initialised ${info.name}")
        }
    }

    /** Proposes a session on caipChainId and opens the wallet app on the pairing's URI. */
    protected fun connectWallet(
        caipChainId: String,
        activity: Activity,
        successCallback: PairingInvokedCallback,
        errorCallback: ErrorCallback,
    ) {
        // Proposes CAIP chain ids for the eip155 namespace, with eth_sendTransaction and the two
        // account and chain events.
        val proposal = Sign.Model.Namespace.Proposal(
            listOf(caipChainId), listOf(SEND_TRANSACTION), listOf("chainChanged", "accountsChanged"),
        )
        SignClient.connect(
            Sign.Params.Connect(mapOf("eip155" to proposal)),
            onProposedSequence = { sequence ->
                if (sequence is Sign.Model.ProposedSequence.Pairing) onMain {
                    // If startActivity throws, for example because no app handles the URI, the
                    // error goes to errorCallback and OnSuccess is not called.
                    runCatching { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sequence.uri))) }
                        .fold({ successCallback.OnSuccess() }) { errorCallback.OnError(it.text()) }
                }
            },
            onError = { onMain { errorCallback.OnError(it.throwable.text()) } },
        )
    }

    protected fun disconnectWallet(errorCallback: ErrorCallback) {
        // The SESSION_EXPIRED report happens at once, on the caller's thread.
        val topic = session?.topic ?: return errorCallback.OnError(ErrorCodes.SESSION_EXPIRED)
        // The session is cleared before the disconnect is sent, so it is gone locally even when
        // WalletConnect reports a failure.
        session = null
        SignClient.disconnect(Sign.Params.Disconnect(topic)) {
            onMain { errorCallback.OnError(it.throwable.text()) }
        }
    }

    /** Asks the wallet to send valueString to the token contract from the session's account. */
    protected fun purchaseToken(valueString: String, caipChainId: String, erc20TokenContractAddress: String, extra: String?) {
        // With no session, address() is null and org.json's put leaves "from" out; request then
        // reports SESSION_EXPIRED anyway.
        val transaction = JSONObject().put("from", address()).put("to", erc20TokenContractAddress).put("value", valueString)
        request(caipChainId, transaction, { callback.onTokenPurchaseError(it, extra) }) {
            // The response is serialised with Moshi and handed over as a JSONObject together with
            // the caller's extra.
            callback.onTokenPurchaseSuccess(JSONObject(moshi.adapter(Sign.Model.SessionRequestResponse::class.java).toJson(it)), extra)
        }
    }

    /**
     * Asks the wallet to send the transaction with the backend's gas settings, then follows its
     * receipt until it is there or the attempts run out.
     */
    protected fun ethSendTransaction(toAddress: String, value: String, data: String?, caipChainId: String, extra: String?) {
        // Without a session, this fails before the backend is called.
        val from = address() ?: return callback.onTransactionSendError(ErrorCodes.SESSION_EXPIRED, extra)
        val onError = { error: String -> callback.onTransactionSendError(error, extra) }
        // gas and gasPrice come from the backend config; putOpt leaves data and nonce out when
        // they are null.
        fetch(api.transactionConfig(TransactionConfigParams(from, toAddress, value, data, caipChainId)), onError) { config ->
            val transaction = JSONObject().put("from", from).put("to", toAddress).put("value", value).putOpt("data", data)
                .put("gas", config.gasLimit).put("gasPrice", config.gasPrice).putOpt("nonce", config.nonce)
            request(caipChainId, transaction, { onError(it.text()) }) { response ->
                val hash = response.result.result!!
                callback.onTransactionSendSuccess(hash, caipChainId, extra)
                // The send is already reported; polling runs separately, and only status "0x1"
                // counts as success, so the hash-only fallback goes through the same check.
                scope.launch {
                    val receipt = receipt(hash, caipChainId)
                    if (receipt.status == "0x1") callback.onTransactionCompletedSuccess(receipt, extra)
                    else callback.onTransactionCompletedError(receipt, extra)
                }
            }
        }
    }

    protected fun getNfts(caipChainId: String, address: String, listener: GenericListener<List<Nft>>) {
        // Errors go to listener.onError and the list goes to onSuccess unchanged.
        fetch(api.nftBalances(caipChainId, address), listener::onError, listener::onSuccess)
    }

    protected fun getTransactionInfo(caipChainId: String, txnHash: String, listener: GenericListener<TransactionInfo>) {
        fetch(api.transactionInfo(txnHash, caipChainId), listener::onError, listener::onSuccess)
    }

    protected fun getBalanceForToken(coinContractAddress: String, caipChainId: String, address: String, listener: Listener) {
        // The Float is handed on as text; 12.5 gives "12.5".
        fetch(api.tokenBalance(caipChainId, address, coinContractAddress), listener::OnError) { listener.OnSuccess(it.toString()) }
    }

    protected fun pingSession(listener: PingCallback) {
        // Without a session, SESSION_EXPIRED is reported at once.
        val topic = session?.topic ?: return listener.OnError(ErrorCodes.SESSION_EXPIRED)
        SignClient.ping(Sign.Params.Ping(topic), object : Sign.Listeners.SessionPing {
            override fun onSuccess(pingSuccess: Sign.Model.Ping.Success) = onMain { listener.OnSuccess(pingSuccess.topic) }

            override fun onError(pingError: Sign.Model.Ping.Error) = onMain {
                listener.OnError(pingError.error.text())
            }
        })
    }

    // For "eip155:1:0xabc", this gives "0xabc"; it is null when there is no session or no account.
    private fun address(): String? = session?.accounts?.firstOrNull()?.substringAfterLast(':')

    /** Sends an eth_sendTransaction request; the wallet's result or error comes back on the main thread. */
    private fun request(
        caipChainId: String,
        transaction: JSONObject,
        onError: (Throwable) -> Unit,
        onResult: (Sign.Model.SessionRequestResponse) -> Unit,
    ) {
        // Without a session, onError gets an IllegalStateException whose message is
        // SESSION_EXPIRED, at once.
        val topic = session?.topic ?: return onError(IllegalStateException(ErrorCodes.SESSION_EXPIRED))
        SignClient.request(
            Sign.Params.Request(topic, SEND_TRANSACTION, JSONArray().put(transaction).toString(), caipChainId),
            onSuccess = { sent ->
                onMain {
                    // The handler is registered only after WalletConnect reports the request as
                    // sent. A null result becomes an error such as "4001: User rejected the
                    // request".
                    pendingRequests[sent.requestId] = { response ->
                        if (response.result.result != null) onResult(response)
                        else onError(IllegalStateException("${response.result.code}: ${response.result.message}"))
                    }
                }
            },
            onError = { onMain { onError(it.throwable) } },
        )
    }

    private suspend fun receipt(hash: String, caipChainId: String): TransactionInfo {
        // Any failure, whether the receipt is not there yet or the call failed, waits and tries
        // again.
        repeat(RECEIPT_ATTEMPTS) {
            runCatching { api.transactionInfo(hash, caipChainId).data() }.onSuccess { return it }
            delay(RECEIPT_INTERVAL_MS)
        }
        // After all attempts, a TransactionInfo holding only the hash is returned.
        return TransactionInfo(transactionHash = hash)
    }

    /** Collects one answer of the backend off the main thread and hands on its data or error on it. */
    private fun <R> fetch(flow: Flow<Response<R>>, onError: (String) -> Unit, onData: (R) -> Unit) {
        // Failures are caught and reported as text; the launch runs on the main scope, so both
        // callbacks run on the main thread.
        scope.launch { runCatching { flow.data() }.fold(onData) { onError(it.text()) } }
    }

    private suspend fun <R> Flow<Response<R>>.data(): R {
        // flowOn moves the upstream call onto IO; first() takes the first answer and stops
        // collecting.
        val response = flowOn(Dispatchers.IO).first()
        // Data counts only if success is true and data is non-null. Otherwise the message is the
        // errors joined with ", ", else errorData, else a fixed text.
        return response.data?.takeIf { response.success } ?: throw IllegalStateException(
            response.errors?.joinToString { it.message } ?: response.errorData ?: "No data in the answer",
        )
    }

    private fun onMain(block: () -> Unit) {
        // The block is queued and not run inline, even when the caller is already on the main
        // thread.
        scope.launch { block() }
    }
}

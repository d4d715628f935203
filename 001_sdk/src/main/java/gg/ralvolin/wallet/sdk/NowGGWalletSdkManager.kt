package gg.ralvolin.wallet.sdk

import android.app.Activity
import gg.ralvolin.wallet.sdk.data.Nft
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.exception.SocketNotConnectedException
import gg.ralvolin.wallet.sdk.exception.WalletSdkNotInitialisedException
import gg.ralvolin.wallet.sdk.listeners.ErrorCallback
import gg.ralvolin.wallet.sdk.listeners.GenericListener
import gg.ralvolin.wallet.sdk.listeners.Listener
import gg.ralvolin.wallet.sdk.listeners.PairingInvokedCallback
import gg.ralvolin.wallet.sdk.listeners.PingCallback

/**
 * @property instance is responsible for exposing public objects and methods vital for this sdk
 * @property initialize initializes core objects
 */
public class NowGGWalletSdkManager private constructor() {
    /**
     * Read and written without synchronisation; only the instance field is guarded, so initialize
     * and the other calls are expected to run on one thread.
     */
    private var isInitialised: Boolean = false
    /**
     * Assigned only inside initialize; every public method guards it with checkIfSdkInitialised
     * before touching it.
     */
    private lateinit var sdk: WalletSdk

    public companion object {
        @Volatile
        private var instance: NowGGWalletSdkManager? = null

        /**
         * Locks on every call, even after the instance exists, so all callers always receive the
         * same manager.
         */
        public fun getInstance(): NowGGWalletSdkManager =
            synchronized(this) {
                // Creates the manager lazily on first request; it stays for the life of the
                // process and is never reset.
                instance ?: NowGGWalletSdkManager().also { instance = it }
            }
    }

    /**
     * initialize sdk with developer credentials
     * Should be called in the very beginning
     * @param activity current activity
     * @param apiKey apiKey of the developer
     * @param appId appId of the developer
     * @param sdkDelegate receiver of events from sdk
     */
    public fun initialize(
        activity: Activity,
        apiKey: String,
        appId: String,
        sdkDelegate: NowGGWalletDelegate,
        onDone: () -> Unit,
        onFailed: (String) -> Unit,
    ) {
        // A second call while initialised or initialising is ignored entirely, so its activity,
        // credentials, delegate and callbacks are dropped and neither onDone nor onFailed is ever
        // invoked for it.
        if (isInitialised) return

        sdk = WalletSdk(
            activity,
            apiKey,
            appId,
            object : Listener {
                override fun OnSuccess(successString: String) {
                    onDone()
                }

                override fun OnError(errorString: String) {
                    isInitialised = false
                    onFailed(errorString)
                }
            },
            sdkDelegate,
        )
        // The flag is set as soon as WalletSdk is constructed, not when onDone fires; onFailed
        // clears it, so the app can call initialize again to retry.
        isInitialised = true
    }

    /**
     * connects to metamask/trustwallet
     * @param caipChainId networkId
     * @param activity pass current activity
     * @param onPairingInvoked is invoked when pairing is invoked
     * @param onError is invoked whenever error occurs when we attempt to connect
     */
    @Throws(SocketNotConnectedException::class, WalletSdkNotInitialisedException::class)
    public fun connect(
        caipChainId: String,
        activity: Activity,
        onPairingInvoked: () -> Unit,
        onError: (String) -> Unit,
    ) {
        checkIfSdkInitialised()
        // Both checks must stay in this order: checkIfSocketIsConnected reads sdk, which is only
        // assigned once initialize has run, so checking the socket first on an uninitialised
        // manager would fail on the unset lateinit field instead of throwing
        // WalletSdkNotInitialisedException.
        checkIfSocketIsConnected()
        // The caller's lambdas are wrapped in the SDK's callback interfaces; onPairingInvoked only
        // signals that pairing started, not that a wallet is connected.
        sdk.connect(
            caipChainId,
            activity,
            object : PairingInvokedCallback {
                override fun OnSuccess() {
                    onPairingInvoked()
                }
            },
            object : ErrorCallback {
                override fun OnError(errorMessage: String) {
                    onError(errorMessage)
                }
            },
        )
    }

    /**
     * Disconnects from metamask/trustwallet
     */
    public fun disconnect(
        onError: (String) -> Unit,
    ) {
        // Unlike connect, no socket check is made here, so disconnect can be requested while the
        // socket is down.
        checkIfSdkInitialised()
        sdk.disconnect(
            object : ErrorCallback {
                override fun OnError(errorMessage: String) {
                    onError(errorMessage)
                }
            },
        )
    }

    /**
     * opens metamask/trustwallet to pay for the purchase
     * @param erc20TokenContractAddress takes the address of contract that represents transferred token
     * @param value amount we want to transfer in tokens value
     * @param caipChainId networkId
     * @param extra json that transferred in deeplink after success
     */
    public fun buyToken(
        erc20TokenContractAddress: String,
        value: String,
        caipChainId: String,
        extra: String?,
    ) {
        checkIfSdkInitialised()
        checkIfSocketIsConnected()
        // Argument order differs from this method's own: value and caipChainId come before the
        // contract address.
        sdk.buyToken(value, caipChainId, erc20TokenContractAddress, extra)
    }

    /**
     * Opens metamask/trustwallet to store the purchase
     *
     * @param toAddress   toAddress we want to make transaction to.
     * @param value       get amount we want to transfer in coins value
     * @param data        transaction data
     * @param caipChainId networkId
     * @param extra       json that transferred in deeplink after success
     */
    public fun sendTransaction(
        toAddress: String,
        value: String,
        data: String?,
        caipChainId: String,
        extra: String?,
    ) {
        checkIfSdkInitialised()
        checkIfSocketIsConnected()
        sdk.sendTransaction(toAddress, value, data, caipChainId, extra)
    }

    /**
     * Get nft balance
     *
     * @param caipChainId  networkId of needed nfts
     * @param address      address for which will search nfts
     * @param onNftsReceived is invoked when balances will be successfully fetches
     * @param onError      is invoked if anything goes wrong
     */
    public fun getNfts(
        caipChainId: String,
        address: String,
        onNftsReceived: (List<Nft>) -> Unit,
        onError: (String) -> Unit,
    ) {
        checkIfSdkInitialised()
        // Only initialisation is checked for the read calls below (getNfts, getTransactionInfo,
        // getTokenBalance, ping), not the socket state.
        sdk.getNftBalances(
            caipChainId,
            address,
            object : GenericListener<List<Nft>> {
                override fun onSuccess(model: List<Nft>) = onNftsReceived(model)

                override fun onError(errorString: String) = onError(errorString)
            },
        )
    }

    /**
     * Get information about a transaction
     *
     * @param caipChainId            networkId of the transaction
     * @param transactionHash        hash of the transaction
     * @param onTransactionsReceived is invoked when info will be successfully fetches
     * @param onError                is invoked if anything goes wrong
     */
    public fun getTransactionInfo(
        caipChainId: String,
        transactionHash: String,
        onTransactionsReceived: (TransactionInfo) -> Unit,
        onError: (String) -> Unit,
    ) {
        checkIfSdkInitialised()
        sdk.getTransactionDetails(
            caipChainId,
            transactionHash,
            object : GenericListener<TransactionInfo> {
                override fun onSuccess(model: TransactionInfo) = onTransactionsReceived(model)

                override fun onError(errorString: String) = onError(errorString)
            },
        )
    }

    /**
     * Get balance from a contract
     *
     * @param erc20TokenContractAddress address of your token
     * @param caipChainId networkId of token
     * @param address address for which will search balance
     * @param onSuccess is invoked when balance will be successfully fetches
     * @param onError   is invoked if anything goes wrong
     */
    public fun getTokenBalance(
        erc20TokenContractAddress: String,
        caipChainId: String,
        address: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        checkIfSdkInitialised()
        sdk.getTokenBalance(
            erc20TokenContractAddress,
            caipChainId,
            address,
            object : Listener {
                // The balance arrives as a String, so callers receive it without numeric parsing.
                override fun OnSuccess(amount: String) = onSuccess(amount)

                override fun OnError(errorString: String) = onError(errorString)
            },
        )
    }

    /**
     * Sends a ping through the sdk
     */
    public fun ping(
        onPingSuccess: (String) -> Unit,
        onPingError: (String) -> Unit,
    ) {
        checkIfSdkInitialised()
        sdk.ping(
            object : PingCallback {
                override fun OnSuccess(successString: String) = onPingSuccess(successString)

                override fun OnError(errorString: String) = onPingError(errorString)
            },
        )
    }

    private fun checkIfSdkInitialised() {
        if (!isInitialised) throw WalletSdkNotInitialisedException()
    }

    /**
     * Precondition: sdk must already be assigned; call only after checkIfSdkInitialised.
     */
    private fun checkIfSocketIsConnected() {
        if (!sdk.isConnected) throw SocketNotConnectedException()
    }
}

/*
 * Presents each wallet backend call as a Flow of its Response envelope; BaseWalletSdk collects the
 * first answer of each one on IO and unwraps its data or error.
 */
package gg.ralvolin.wallet.sdk.network

import gg.ralvolin.wallet.sdk.data.ClientInfo
import gg.ralvolin.wallet.sdk.data.Nft
import gg.ralvolin.wallet.sdk.data.Response
import gg.ralvolin.wallet.sdk.data.SendCallParams
import gg.ralvolin.wallet.sdk.data.TransactionConfig
import gg.ralvolin.wallet.sdk.data.TransactionConfigParams
import gg.ralvolin.wallet.sdk.data.TransactionInfo
import gg.ralvolin.wallet.sdk.data.User
import kotlinx.coroutines.flow.Flow

/**
 * The wallet backend's calls, each as a flow of its answer.
 */
interface ApiHelper {
    fun clientInfo(appId: String): Flow<Response<ClientInfo>>

    /**
     * The balance is a Float, which BaseWalletSdk passes on as text.
     */
    fun tokenBalance(chainId: String, address: String, contractAddress: String): Flow<Response<Float>>

    /**
     * Takes the hash before the chain, unlike the other calls.
     */
    fun transactionInfo(transactionId: String, chainId: String): Flow<Response<TransactionInfo>>

    fun transactionConfig(request: TransactionConfigParams): Flow<Response<TransactionConfig>>

    fun estimateGas(request: TransactionConfigParams): Flow<Response<TransactionConfig>>

    fun sendCall(request: SendCallParams): Flow<Response<String>>

    /**
     * BaseWalletSdk calls this with the two halves of the account, split at its last ':'.
     */
    fun userInfo(chainId: String, address: String): Flow<Response<User>>

    fun nftBalances(chainId: String, address: String): Flow<Response<List<Nft>>>
}

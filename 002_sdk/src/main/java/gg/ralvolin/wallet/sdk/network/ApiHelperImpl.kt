/*
 * Wraps each ApiService request in a cold Flow that emits that request's Response once and then
 * completes. Every method passes its arguments through unchanged and adds no state, caching or
 * error handling, so anything the service throws reaches the collector.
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
import kotlinx.coroutines.flow.flow

class ApiHelperImpl(private val apiService: ApiService) : ApiHelper {

    /**
     * Calling this sends nothing; the service call runs each time the flow is collected, so
     * collecting twice makes two requests.
     */
    override fun clientInfo(appId: String): Flow<Response<ClientInfo>> = flow {
        emit(apiService.client(appId))
    }

    override fun tokenBalance(
        chainId: String, address: String, contractAddress: String
    ): Flow<Response<Float>> = flow {
        emit(apiService.tokenBalance(chainId, address, contractAddress))
    }

    override fun transactionInfo(
        transactionId: String, chainId: String
    ): Flow<Response<TransactionInfo>> = flow {
        emit(apiService.transactionInfo(transactionId, chainId))
    }

    override fun transactionConfig(
        request: TransactionConfigParams
    ): Flow<Response<TransactionConfig>> = flow {
        // Takes the same params and yields the same result type as estimateGas below; only the
        // service method differs.
        emit(apiService.transactionConfig(request))
    }

    override fun estimateGas(
        request: TransactionConfigParams
    ): Flow<Response<TransactionConfig>> = flow {
        emit(apiService.estimateGas(request))
    }

    override fun sendCall(
        request: SendCallParams
    ): Flow<Response<String>> = flow {
        emit(apiService.sendCall(request))
    }

    override fun userInfo(chainId: String, address: String): Flow<Response<User>> = flow {
        emit(apiService.getUserInfo(chainId, address))
    }

    /**
     * The emitted list is whatever the service returns, which may be empty.
     */
    override fun nftBalances(chainId: String, address: String): Flow<Response<List<Nft>>> = flow {
        emit(apiService.nftBalances(chainId, address))
    }
}

/*
 * Defines the backend's endpoints for Retrofit as suspend functions. Paths resolve against the
 * base URL set in BaseWalletSdk.initialise, every request carries the X-Api-Key header added
 * there, and Gson turns each body into the Response envelope.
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
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The wallet backend's REST API; every answer comes in the Response envelope.
 */
interface ApiService {
    /**
     * An unknown appId is answered with an error, for example "Nothing found for
     * client/unknown-app".
     */
    @GET("client/{appId}")
    suspend fun client(@Path("appId") appId: String): Response<ClientInfo>

    /**
     * Each of the three values fills its own path segment, in the order chain, account, token
     * contract.
     */
    @GET("balance/{chainId}/{address}/{contractAddress}")
    suspend fun tokenBalance(
        @Path("chainId") chainId: String,
        @Path("address") address: String,
        @Path("contractAddress") contractAddress: String
    ): Response<Float>

    @GET("transaction/{chainId}/{transactionId}")
    suspend fun transactionInfo(
        @Path("transactionId") transactionId: String,
        @Path("chainId") chainId: String
    ): Response<TransactionInfo>

    /**
     * Gson serialises the TransactionConfigParams body.
     */
    @POST("transaction/config")
    suspend fun transactionConfig(@Body request: TransactionConfigParams): Response<TransactionConfig>

    @POST("transaction/estimate")
    suspend fun estimateGas(@Body request: TransactionConfigParams): Response<TransactionConfig>

    @POST("transaction/send")
    suspend fun sendCall(@Body request: SendCallParams): Response<String>

    /**
     * Answers with an error when the backend has no user for that address.
     */
    @GET("user/{chainId}/{address}")
    suspend fun getUserInfo(@Path("chainId") chainId: String, @Path("address") address: String): Response<User>

    /**
     * The answer is the list of NFTs, each NftMetaData read by its own deserializer.
     */
    @GET("nfts/{chainId}/{address}")
    suspend fun nftBalances(@Path("chainId") chainId: String, @Path("address") address: String): Response<List<Nft>>
}

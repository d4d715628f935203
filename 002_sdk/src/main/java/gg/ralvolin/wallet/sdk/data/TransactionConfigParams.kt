/*
 * Gson model of a transaction request: addresses, value, optional data and chain id, each under a
 * snake_case JSON key.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class TransactionConfigParams(
    @SerializedName("from_address")
    val from: String,
    @SerializedName("to_address")
    val to: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("data")
    val data: String?,
    @SerializedName("chain_id")
    val chainId: String
)

/*
 * Request body pairing a chain id with a TransactionConfig payload.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class SendCallParams(
    @SerializedName("chain_id")
    val chainId: String,
    @SerializedName("data")
    val data: TransactionConfig
)

/*
 * Gson-mapped gas settings for a transaction, with every amount kept as a string.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class TransactionConfig(
    @SerializedName("gas_limit")
    val gasLimit: String,
    @SerializedName("gas_price")
    val gasPrice: String,
    @SerializedName("nonce")
    val nonce: String?,
)

/*
 * Gson model of a transaction receipt whose JSON keys match the camelCase property names, with
 * every numeric field kept as a string.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin emits a no-argument constructor and Gson leaves absent
 * fields at null, or an empty logs list.
 */
data class TransactionInfo(
    @SerializedName("blockHash")
    val blockHash: String? = null,
    @SerializedName("blockNumber")
    val blockNumber: String? = null,
    @SerializedName("contractAddress")
    val contractAddress: String? = null,
    @SerializedName("cumulativeGasUsed")
    val cumulativeGasUsed: String? = null,
    @SerializedName("effectiveGasPrice")
    val effectiveGasPrice: String? = null,
    @SerializedName("from")
    val from: String? = null,
    @SerializedName("gasUsed")
    val gasUsed: String? = null,
    @SerializedName("logs")
    val logs: List<Logs> = emptyList(),
    @SerializedName("logsBloom")
    val logsBloom: String? = null,
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("to")
    val to: String? = null,
    @SerializedName("transactionHash")
    val transactionHash: String? = null,
    @SerializedName("transactionIndex")
    val transactionIndex: String? = null,
    @SerializedName("type")
    val type: String? = null
)

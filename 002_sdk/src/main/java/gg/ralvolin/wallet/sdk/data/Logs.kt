/*
 * Models one transaction log entry for Gson; each property carries the same name as its JSON key.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a missing key leaves null or, for topics, an empty list;
 * numeric fields like blockNumber are kept as strings.
 */
data class Logs(
    @SerializedName("address")
    val address: String? = null,
    @SerializedName("blockHash")
    val blockHash: String? = null,
    @SerializedName("blockNumber")
    val blockNumber: String? = null,
    @SerializedName("data")
    val data: String? = null,
    @SerializedName("logIndex")
    val logIndex: String? = null,
    @SerializedName("removed")
    val removed: Boolean? = null,
    @SerializedName("topics")
    val topics: List<String> = emptyList(),
    @SerializedName("transactionHash")
    val transactionHash: String? = null,
    @SerializedName("transactionIndex")
    val transactionIndex: String? = null
)

/*
 * One API error entry, pairing an error code with its message.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class ResponseError(
    @SerializedName("error_code")
    val errorCode: String,
    @SerializedName("message")
    val message: String
)

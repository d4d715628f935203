/*
 * Generic API envelope: data carries the payload of type T, with success flag and errors.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class Response<T>(
    @SerializedName("data")
    val data: T?,
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("error_data")
    val errorData: String?,
    @SerializedName("errors")
    val errors: List<ResponseError>?
)

/*
 * Gson model of a user profile; only emailId maps from a renamed key, email_id.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class User(
    val avatar: String,
    val name: String,
    val geo: String,
    @SerializedName("email_id")
    val emailId: String
)

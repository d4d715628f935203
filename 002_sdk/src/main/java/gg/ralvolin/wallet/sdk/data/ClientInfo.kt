/*
 * Holds client app metadata; the SerializedName annotations map the snake_case keys app_url and
 * wallet_connect_project_id to camelCase properties.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class ClientInfo(
    @SerializedName("icon")
    val icon: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("app_url")
    val appUrl: String,
    @SerializedName("wallet_connect_project_id")
    val wcProjectId : String
)

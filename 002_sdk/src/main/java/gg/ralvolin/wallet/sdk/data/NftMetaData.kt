/*
 * NFT metadata: name, image and an integer price, each possibly null.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

data class NftMetaData(
    @SerializedName("name")
    val name: String?,
    @SerializedName("price")
    val price: Int?,
    @SerializedName("image")
    val image: String?
)

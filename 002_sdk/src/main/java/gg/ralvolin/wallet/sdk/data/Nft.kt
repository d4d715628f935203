/*
 * Gson model of one NFT record. Each field is nullable and defaults to null, so keys missing from
 * the JSON stay null. Amount, block numbers and token id are held as strings, so no numeric
 * parsing happens here. Metadata is nested as an NftMetaData.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.annotations.SerializedName

/**
 * Property names differ from the snake_case JSON keys, and SerializedName maps each one.
 */
data class Nft(
    @SerializedName("amount")
    val amount: String? = null,
    @SerializedName("block_number")
    val blockNumber: String? = null,
    @SerializedName("block_number_minted")
    val blockNumberMinted: String? = null,
    @SerializedName("contract_type")
    val contractType: String? = null,
    @SerializedName("last_metadata_sync")
    val lastMetadataSync: String? = null,
    @SerializedName("last_token_uri_sync")
    val lastTokenUriSync: String? = null,
    @SerializedName("metadata")
    val metadata: NftMetaData? = null,
    @SerializedName("minter_address")
    val minterAddress: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("owner_of")
    val ownerOf: String? = null,
    @SerializedName("symbol")
    val symbol: String? = null,
    @SerializedName("token_address")
    val tokenAddress: String? = null,
    @SerializedName("token_hash")
    val tokenHash: String? = null,
    @SerializedName("token_id")
    val tokenId: String? = null,
    @SerializedName("token_uri")
    val tokenUri: String? = null,

)

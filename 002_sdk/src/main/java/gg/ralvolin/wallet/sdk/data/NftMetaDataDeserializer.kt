/*
 * Lets Gson read NFT metadata whether it arrives as a nested object or as a string that holds
 * JSON.
 */
package gg.ralvolin.wallet.sdk.data

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

/** Accepts metadata either as a JSON object or as a string holding JSON. */
class NftMetaDataDeserializer : JsonDeserializer<NftMetaData> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): NftMetaData {
        // A null element fails here with IllegalArgumentException.
        requireNotNull(json)
        return if (json.isJsonObject) {
            // A plain Gson without this adapter parses the fields, so the call does not come back
            // into this method.
            Gson().fromJson(json.asJsonObject, NftMetaData::class.java)!!
        } else {
            // Throws for arrays or JSON null, which are not primitives.
            val realJsonString = json.asJsonPrimitive.asString
            Gson().fromJson(realJsonString, NftMetaData::class.java)!!
        }
    }

}

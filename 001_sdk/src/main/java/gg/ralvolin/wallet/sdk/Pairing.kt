package gg.ralvolin.wallet.sdk

/**
 * Represents a pairing with a remote peer
 *
 * @property topic The pairing topic
 * @property expiry The expiration timestamp for this topic
 * @property peerAppMetaData Application metadata for the peer involved in this pairing
 * @property relayProtocol The relay provider used for this pairing
 * @property relayData The relay data used for this pairing
 * @property uri URI used to create the pairing
 * @property registeredMethods Method names registered to this topic
 * @property isActive Whether this pairing has been activated
 */
data class Pairing(
    val topic: String,
    val expiry: Long,
    val peerAppMetaData: AppMetaData,
    val relayProtocol: String,
    val relayData: String,
    val uri: String,
    val registeredMethods: String,
    val isActive: Boolean,
)

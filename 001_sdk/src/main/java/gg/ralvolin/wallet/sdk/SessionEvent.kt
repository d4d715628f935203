package gg.ralvolin.wallet.sdk

/**
 * Represents a session event
 *
 * @property data Event payload
 * @property name Event name
 */
data class SessionEvent(
    val data: String,
    val name: String
)

package gg.ralvolin.wallet.sdk

/**
 * Represents a rejected session
 *
 * @property topic Topic for the session that has been rejected
 * @property reason Reason for the session rejection
 */
data class RejectedSession(val topic: String, val reason: String)

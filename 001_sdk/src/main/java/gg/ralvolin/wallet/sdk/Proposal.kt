package gg.ralvolin.wallet.sdk

/**
 * Represents a session proposal
 *
 * @property chains List of chain identifiers
 * @property methods List of supported methods
 * @property events List of event types
 * @property extensions List of extensions
 */
data class Proposal(
    val chains: List<String>,
    val methods: List<String>,
    val events: List<String>,
    val extensions: List<Extension>,
)

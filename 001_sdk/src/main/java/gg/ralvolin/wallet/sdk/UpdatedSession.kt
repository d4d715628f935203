package gg.ralvolin.wallet.sdk

/**
 * Represents an updated session, describing the new namespaces.
 *
 * @property topic The updated session's topic
 * @property namespaces The updated session's new namespaces
 */
data class UpdatedSession(val topic: String, val namespaces: Map<String, NamespaceSession>)

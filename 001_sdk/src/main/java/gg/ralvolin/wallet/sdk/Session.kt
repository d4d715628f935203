package gg.ralvolin.wallet.sdk

/**
 * Represent an existing session
 *
 * @property topic Session topic.
 * @property expiry Session expiry date.
 * @property namespaces Session namespaces.
 * @property metaData Session metadata.
 * @property redirect Redirect url.
 */
data class Session(
    val topic: String,
    val expiry: Long,
    val namespaces: Map<String, NamespaceSession>,
    val metaData: AppMetaData,
    val redirect: String,
)

/*
 * Approved-session value holder; namespace sessions are keyed by string and the metadata is
 * nullable.
 */
package gg.ralvolin.wallet.sdk

data class ApprovedSession(
    val accounts: List<String>,
    val metaData: AppMetaData?,
    val namespaces: Map<String, NamespaceSession>,
    val topic: String
)

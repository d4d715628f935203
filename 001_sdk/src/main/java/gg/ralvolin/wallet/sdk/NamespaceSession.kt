/*
 * Accounts, methods and events granted in one namespace, with an optional list of extensions.
 */
package gg.ralvolin.wallet.sdk

data class NamespaceSession(
    val accounts: List<String>,
    val methods: List<String>,
    val events: List<String>,
    val extensions: List<Extension>?
)

/*
 * Plain value holder describing an app; only the redirect may be null.
 */
package gg.ralvolin.wallet.sdk

data class AppMetaData(
    val description: String,
    val icons: List<String>,
    val redirect: String?,
    val url: String,
    val name: String
)

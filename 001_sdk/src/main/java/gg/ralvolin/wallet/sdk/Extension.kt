/*
 * Value holder grouping lists of accounts, events and methods for a namespace extension.
 */
package gg.ralvolin.wallet.sdk

data class Extension(val accounts: List<String>, val events: List<String>, val methods: List<String>)

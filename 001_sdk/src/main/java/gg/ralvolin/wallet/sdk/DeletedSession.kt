/*
 * Value holder for a deleted session's topic, with its reason and error text.
 */
package gg.ralvolin.wallet.sdk

data class DeletedSession(val topic: String, val reason: String, val error: String)

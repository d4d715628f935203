/*
 * Internal string constants for error codes; only session expiry is defined here.
 */
package gg.ralvolin.wallet.sdk

internal object ErrorCodes {
    const val SESSION_EXPIRED = "sessionExpired"

}

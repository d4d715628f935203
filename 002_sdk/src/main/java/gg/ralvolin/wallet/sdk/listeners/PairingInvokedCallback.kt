package gg.ralvolin.wallet.sdk.listeners

/**
 * Told once the pairing is made and the wallet app has been asked to open it.
 */
interface PairingInvokedCallback {
    /**
     * Runs on the main thread after startActivity returned without throwing.
     */
    fun OnSuccess()
}

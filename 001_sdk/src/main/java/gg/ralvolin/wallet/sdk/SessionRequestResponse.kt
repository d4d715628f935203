package gg.ralvolin.wallet.sdk

/**
 * Represents a session request response
 *
 * @property topic Session topic
 * @property chainId Chain identifier, if any
 * @property method Method name
 * @property result JSON-RPC response
 */
data class SessionRequestResponse(
    val topic: String,
    val chainId: String?,
    val method: String,
    val result: JsonRpcResponse,
)

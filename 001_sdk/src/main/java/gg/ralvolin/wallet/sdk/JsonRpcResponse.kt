/*
 * JSON-RPC response holder; every field except jsonrpc is nullable, and jsonrpc defaults to "2.0".
 */
package gg.ralvolin.wallet.sdk

data class JsonRpcResponse(
    val id: Long?,
    val result: String?,
    val code: Int?,
    val message: String?,
    val jsonrpc: String = "2.0"
)

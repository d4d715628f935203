// Stand-in for WalletConnect Sign's models and params (com.walletconnect:sign), which can't be had
// here: only the members this SDK and the wallet stand-in use, named as WalletConnect names them.
package com.walletconnect.sign.client

import android.app.Application

object Sign {
    object Model {
        data class Error(val throwable: Throwable)

        sealed class ProposedSequence {
            class Pairing(val uri: String) : ProposedSequence()
        }

        object Namespace {
            data class Proposal(val chains: List<String>, val methods: List<String>, val events: List<String>)

            data class Session(val accounts: List<String>, val methods: List<String>, val events: List<String>)
        }

        data class AppMetaData(
            val name: String,
            val description: String,
            val url: String,
            val icons: List<String>,
            val redirect: String?,
        )

        data class ApprovedSession(
            val topic: String,
            val metaData: AppMetaData?,
            val namespaces: Map<String, Namespace.Session>,
            val accounts: List<String>,
        )

        data class RejectedSession(val topic: String, val reason: String)

        data class UpdatedSession(val topic: String, val namespaces: Map<String, Namespace.Session>)

        /** error is empty when the session was deleted without one. */
        data class DeletedSession(val topic: String, val reason: String, val error: String)

        /** A result, or an error's code and message. */
        data class JsonRpcResponse(
            val id: Long,
            val result: String?,
            val code: Int?,
            val message: String?,
            val jsonrpc: String = "2.0",
        )

        /**
         * result is one class holding either a result or a code and message; in WalletConnect's
         * own Sign.Model, JsonRpcResponse is a sealed class with JsonRpcResult and JsonRpcError.
         */
        data class SessionRequestResponse(
            val topic: String,
            val chainId: String?,
            val method: String,
            val result: JsonRpcResponse,
        )

        data class SentRequest(
            val requestId: Long,
            val sessionTopic: String,
            val method: String,
            val params: String,
            val chainId: String,
        )

        data class ConnectionState(val isAvailable: Boolean)

        object Ping {
            data class Success(val topic: String)

            data class Error(val error: Throwable)
        }
    }

    object Params {
        data class Init(val application: Application, val relayServerUrl: String, val metadata: Model.AppMetaData)

        data class Connect(val namespaces: Map<String, Model.Namespace.Proposal>)

        data class Disconnect(val sessionTopic: String)

        data class Request(val sessionTopic: String, val method: String, val params: String, val chainId: String)

        data class Ping(val topic: String)
    }

    object Listeners {
        interface SessionPing {
            fun onSuccess(pingSuccess: Model.Ping.Success)

            fun onError(pingError: Model.Ping.Error)
        }
    }
}

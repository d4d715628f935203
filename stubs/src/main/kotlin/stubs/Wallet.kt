// Stand-in for a wallet app at the other end of the WalletConnect relay (see SignClient's stand-in):
// tests and examples act in it as a person would in the wallet app.
package stubs

import com.walletconnect.sign.client.Sign
import com.walletconnect.sign.client.SignClient

object Wallet {
    private val metaData = Sign.Model.AppMetaData("Wallet", "Wallet stand-in", "https://wallet.invalid", listOf(), null)

    /** What the wallet app shows for approval, the oldest first. */
    val requests: List<Sign.Model.SentRequest> get() = SignClient.requests.toList()

    /** Opens the pairing URI and approves the proposal with the accounts, such as eip155:1:0x…. */
    fun approve(uri: String, accounts: List<String>) {
        val topic = pairingTopic(uri)
        val proposal = SignClient.proposals.remove(topic) ?: error("No proposal for $uri")
        val namespaces = proposal.namespaces.mapValues { (key, namespace) ->
            Sign.Model.Namespace.Session(accounts.filter { it.startsWith("$key:") }, namespace.methods, namespace.events)
        }
        val session = Sign.Model.ApprovedSession("$topic-session", metaData, namespaces, accounts)
        SignClient.sessions[session.topic] = session
        SignClient.delegate?.onSessionApproved(session)
    }

    fun reject(uri: String, reason: String) {
        val topic = pairingTopic(uri)
        SignClient.proposals.remove(topic) ?: error("No proposal for $uri")
        SignClient.delegate?.onSessionRejected(Sign.Model.RejectedSession(topic, reason))
    }

    /** Approves the oldest request; its result, such as a transaction hash, goes back to the SDK. */
    fun respond(result: String) = answer { Sign.Model.JsonRpcResponse(it, result, null, null) }

    fun respondError(code: Int, message: String) = answer { Sign.Model.JsonRpcResponse(it, null, code, message) }

    /** Changes the accounts of the newest session. */
    fun update(accounts: List<String>) {
        val session = SignClient.sessions.values.last()
        val namespaces = session.namespaces.mapValues { (key, namespace) ->
            namespace.copy(accounts = accounts.filter { it.startsWith("$key:") })
        }
        SignClient.sessions[session.topic] = session.copy(namespaces = namespaces, accounts = accounts)
        SignClient.delegate?.onSessionUpdate(Sign.Model.UpdatedSession(session.topic, namespaces))
    }

    /** Deletes the newest session from the wallet's side. */
    fun delete(reason: String) {
        val topic = SignClient.sessions.keys.last()
        SignClient.sessions.remove(topic)
        SignClient.delegate?.onSessionDelete(Sign.Model.DeletedSession(topic, reason, ""))
    }

    private fun answer(response: (Long) -> Sign.Model.JsonRpcResponse) {
        val request = SignClient.requests.removeAt(0)
        SignClient.delegate?.onSessionRequestResponse(
            Sign.Model.SessionRequestResponse(request.sessionTopic, request.chainId, request.method, response(request.requestId)),
        )
    }

    private fun pairingTopic(uri: String) = uri.removePrefix("wc:").substringBefore('@')
}

// Stand-in for WalletConnect's SignClient (com.walletconnect:sign), which can't be had here: there is
// no relay server and no wallet app. It relays in-process between this SDK and stubs.Wallet, the
// wallet stand-in, with only the members the SDK calls.
package com.walletconnect.sign.client

import java.util.UUID

object SignClient {
    interface DappDelegate {
        fun onSessionApproved(approvedSession: Sign.Model.ApprovedSession)
        fun onSessionRejected(rejectedSession: Sign.Model.RejectedSession)
        fun onSessionUpdate(updatedSession: Sign.Model.UpdatedSession)
        fun onSessionDelete(deletedSession: Sign.Model.DeletedSession)
        fun onSessionRequestResponse(response: Sign.Model.SessionRequestResponse)
        fun onConnectionStateChange(state: Sign.Model.ConnectionState)
        fun onError(error: Sign.Model.Error)
    }

    internal var delegate: DappDelegate? = null
    private var initialized = false
    private var nextRequestId = 1L

    /** Proposals by pairing topic, until the wallet approves or rejects them. */
    internal val proposals = mutableMapOf<String, Sign.Params.Connect>()

    /** Live sessions by topic, the newest last. */
    internal val sessions = linkedMapOf<String, Sign.Model.ApprovedSession>()

    /** Requests the wallet has not answered yet, the oldest first. */
    internal val requests = mutableListOf<Sign.Model.SentRequest>()

    fun initialize(init: Sign.Params.Init, onError: (Sign.Model.Error) -> Unit) {
        if (init.relayServerUrl.substringAfter("projectId=", "").isEmpty()) {
            return onError(Sign.Model.Error(IllegalArgumentException("No projectId in the relay URL")))
        }
        initialized = true
    }

    /** The relay is in-process, so the connection is available once the client is initialized. */
    fun setDappDelegate(delegate: DappDelegate) {
        this.delegate = delegate
        delegate.onConnectionStateChange(Sign.Model.ConnectionState(initialized))
    }

    fun connect(
        connect: Sign.Params.Connect,
        onProposedSequence: (Sign.Model.ProposedSequence) -> Unit,
        onError: (Sign.Model.Error) -> Unit,
    ) {
        if (!initialized) return onError(Sign.Model.Error(IllegalStateException("SignClient is not initialized")))
        val topic = newTopic()
        proposals[topic] = connect
        onProposedSequence(Sign.Model.ProposedSequence.Pairing("wc:$topic@2?relay-protocol=irn&symKey=${newTopic()}"))
    }

    fun request(
        request: Sign.Params.Request,
        onSuccess: (Sign.Model.SentRequest) -> Unit,
        onError: (Sign.Model.Error) -> Unit,
    ) {
        if (request.sessionTopic !in sessions) return onError(noSession(request.sessionTopic))
        val sent = Sign.Model.SentRequest(nextRequestId++, request.sessionTopic, request.method, request.params, request.chainId)
        requests += sent
        onSuccess(sent)
    }

    fun disconnect(disconnect: Sign.Params.Disconnect, onError: (Sign.Model.Error) -> Unit) {
        sessions.remove(disconnect.sessionTopic) ?: onError(noSession(disconnect.sessionTopic))
    }

    /** The wallet answers a ping by itself while it holds the session. */
    fun ping(ping: Sign.Params.Ping, sessionPing: Sign.Listeners.SessionPing) {
        if (ping.topic in sessions) sessionPing.onSuccess(Sign.Model.Ping.Success(ping.topic))
        else sessionPing.onError(Sign.Model.Ping.Error(noSession(ping.topic).throwable))
    }

    private fun noSession(topic: String) = Sign.Model.Error(IllegalStateException("No session for topic $topic"))

    private fun newTopic() = UUID.randomUUID().toString().replace("-", "")
}

// Stand-in for the wallet backend, the REST server behind the SDK's ApiService, which can't be had
// here. It answers from backend.json beside it, keyed by the request's path (for a POST, the path
// and the body's chain_id), in the same Response envelope; what it doesn't hold, or a call without a
// known X-Api-Key header, answers success: false with an error.
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object Backend {
    private val data = Backend::class.java.getResourceAsStream("/backend.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
    private val apiKeys = data["api_keys"].asJsonArray.map { it.asString }

    /** Starts on a free loopback port; its base URL is http://127.0.0.1:<server.address.port>/. */
    fun start(): HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            var key = exchange.requestURI.path.trim('/')
            if (exchange.requestMethod == "POST") {
                key += "/" + exchange.requestBody.reader().use { JsonParser.parseReader(it).asJsonObject["chain_id"].asString }
            }
            val found = data[key]
            val authorized = exchange.requestHeaders.getFirst("X-Api-Key") in apiKeys
            val answer = JsonObject()
            answer.addProperty("success", authorized && found != null)
            if (authorized && found != null) {
                answer.add("data", found)
            } else {
                val error = JsonObject()
                error.addProperty("error_code", if (authorized) "not_found" else "unauthorized")
                error.addProperty("message", if (authorized) "Nothing found for $key" else "Unknown api key")
                answer.add("errors", JsonArray().apply { add(error) })
            }
            val body = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
}

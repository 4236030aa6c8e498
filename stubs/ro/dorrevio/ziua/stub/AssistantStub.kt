// Stand-in for the AI assistant server, for tests and trying the app by hand: it is no model.
// HTTPS on the loopback address only, with the certificate the build makes in target/stub/
// (keystore.p12; the app trusts truststore.p12 through javax.net.ssl.trustStore). It checks the
// Bearer token (401 otherwise) and speaks AssistantViewModel.send's protocol: POST /v1/chat and
// POST /v1/turns/{id}/results. A message "tool_name {json arguments}" becomes that one tool call;
// the answer after its result is built from the output (status, preview, titles). Any other
// message is answered with the tools it can call (src/main/assets/ai-tools.json).
// By hand (not -Dexec.args: the build's own exec steps would take it):
//   mvn -q test-compile exec:java -Dexec.classpathScope=test
//     -Dexec.mainClass=ro.dorrevio.ziua.stub.AssistantStubKt -Dstub.port=8443 -Dstub.token=secret
package ro.dorrevio.ziua.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class AssistantStub(
    private val token: String,
    port: Int = 0,
    keystore: String = System.getProperty("stub.keystore", "target/stub/keystore.p12"),
    password: String = System.getProperty("stub.password", "changeit"),
) : AutoCloseable {
    private val tools = JSONArray(File("src/main/assets/ai-tools.json").readText()).let { list ->
        (0 until list.length()).map { list.getJSONObject(it).getString("name") }
    }
    /** Open turns: request id → the step whose results are awaited. */
    private val turns = ConcurrentHashMap<String, Int>()
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        val store = KeyStore.getInstance("PKCS12").apply { File(keystore).inputStream().use { load(it, password.toCharArray()) } }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, password.toCharArray()) }
        // The first TLS provider, not SunJSSE by name: under Robolectric that is Conscrypt, and SunJSSE's
        // engine fails there (its EC groups' static init trips on Conscrypt's EC parameters).
        httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        createContext("/v1/") { exchange -> handle(exchange) }
        start()
    }
    val endpoint get() = "https://localhost:${server.address.port}"

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val (status, body) = try { answer(exchange) } catch (e: Exception) { 400 to JSONObject().put("error", e.toString()) }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        } finally { exchange.close() }
    }

    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject> {
        if (exchange.requestHeaders.getFirst("Authorization") != "Bearer $token") return 401 to JSONObject().put("error", "unauthorized")
        if (exchange.requestMethod != "POST") return 405 to JSONObject().put("error", "POST only")
        val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        val path = exchange.requestURI.path
        if (path == "/v1/chat") {
            val id = body.getString("request_id")
            val command = Regex("(?s)([a-z_]+)\\s*(\\{.*\\})").matchEntire(body.getString("message").trim())
            if (command == null || command.groupValues[1] !in tools) {
                return 200 to final(id, 0, "Sunt serverul de probă, nu un model. Scrie numele unei funcții urmat de " +
                    "argumentele ei JSON, de exemplu: get_today_plan {}. Funcții: ${tools.joinToString()}.")
            }
            turns[id] = 0
            val call = JSONObject().put("id", "call-1").put("name", command.groupValues[1]).put("arguments", JSONObject(command.groupValues[2]))
            return 200 to JSONObject().put("turn_id", id).put("step", 0).put("calls", JSONArray().put(call)).put("done", false).put("text", "")
        }
        val id = Regex("/v1/turns/([^/]+)/results").matchEntire(path)?.groupValues?.get(1) ?: return 404 to JSONObject().put("error", "not found")
        val step = turns.remove(id) ?: return 410 to JSONObject().put("error", "unknown turn")
        if (body.getInt("step") != step) return 409 to JSONObject().put("error", "wrong step")
        val results = body.getJSONArray("results")
        val text = (0 until results.length()).joinToString("\n") { summary(results.getJSONObject(it).getJSONObject("output")) }
        return 200 to final(id, step + 1, text.ifBlank { "Gata." })
    }

    private fun final(id: String, step: Int, text: String) =
        JSONObject().put("turn_id", id).put("step", step).put("calls", JSONArray()).put("done", true).put("text", text)

    private fun summary(output: JSONObject) = buildList {
        listOf("status" to "Stare", "reason" to "Motiv", "preview" to "Propunere").forEach { (key, label) ->
            if (output.has(key)) add("$label: ${output.getString(key)}")
        }
        listOf("tasks" to "Activități", "items" to "Rezultate").forEach { (key, label) ->
            val list = output.optJSONArray(key) ?: return@forEach
            val titles = (0 until list.length()).map { list.getJSONObject(it).optString("title", list.getJSONObject(it).optString("party")) }
            add("$label: ${titles.joinToString().ifEmpty { "niciuna" }}")
        }
    }.joinToString("\n")
}

/** Arguments (or -Dstub.port / -Dstub.token): port, token. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: Integer.getInteger("stub.port", 8443)
    val stub = AssistantStub(args.getOrNull(1) ?: System.getProperty("stub.token", "ziua-test"), port)
    println("Serverul de probă AI: ${stub.endpoint} (Ctrl+C îl oprește)")
    Thread.currentThread().join()
}

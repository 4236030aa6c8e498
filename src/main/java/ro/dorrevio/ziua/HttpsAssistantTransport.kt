/*
 * Sends one JSON POST over HTTPS to the credential's endpoint plus path and returns the reply
 * parsed as a JSON object. A non-200 status becomes an IllegalStateException carrying a Romanian
 * user message, and a reply over 128,000 bytes raises IllegalArgumentException. Once opened, the
 * connection is disconnected on success and on failure alike.
 */
package ro.dorrevio.ziua

import java.io.ByteArrayOutputStream
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import org.json.JSONObject

class HttpsAssistantTransport : AssistantTransport {
    override fun post(credentials: AssistantCredentials, path: String, body: JSONObject): JSONObject {
        val url = URL(credentials.endpoint + path)
        val connection = url.openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = "POST"
            // A redirect is returned as its 3xx status, so it falls into the non-200 branch and is
            // not followed.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 10_000
            connection.readTimeout = 60_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Authorization", "Bearer ${credentials.token}")
            val payload = body.toString().toByteArray(Charsets.UTF_8)
            connection.outputStream.use { it.write(payload) }
            // Reading responseCode completes the request and waits for the status; on an error
            // status the body is never read.
            val status = connection.responseCode
            if (status != 200) {
                error(
                    when (status) {
                        401, 403 -> "Codul de acces nu este acceptat. Verifică conexiunea AI."
                        413 -> "Cererea conține prea multe date. Restrânge perioada sau căutarea."
                        409, 410 -> "Cererea nu mai poate continua. Trimite din nou întrebarea."
                        422 -> "Cererea nu a putut fi procesată. Împarte-o în pași mai mici."
                        429 -> "Limita AI a fost atinsă sau există o cerere în curs. Încearcă mai târziu."
                        else -> "Serverul AI nu este disponibil sau nu este configurat. Încearcă mai târziu."
                    }
                )
            }
            val bytes = connection.inputStream.use { stream ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(8192)
                while (true) {
                    val size = stream.read(buffer)
                    if (size < 0) break
                    // Checked before each write, so an oversized body fails on the read that
                    // crosses the limit, e.g. 127,000 stored bytes plus an 8,192-byte read gives
                    // 135,192 and throws.
                    require(out.size() + size <= 128_000) { "Răspunsul AI este prea mare." }
                    out.write(buffer, 0, size)
                }
                out.toByteArray()
            }
            require(bytes.size <= 128_000) { "Răspunsul AI este prea mare." }
            // JSONObject throws JSONException if the text is not a single JSON object.
            return JSONObject(bytes.toString(Charsets.UTF_8))
        } finally {
            connection.disconnect()
        }
    }
}

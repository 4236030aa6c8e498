package ro.dorrevio.ziua

import android.content.Context
import org.json.JSONObject

/** Where the assistant server is and the token it accepts. */
data class AssistantCredentials(val endpoint: String, val token: String)

/** Sends one JSON request to the assistant server and returns its JSON answer. */
interface AssistantTransport {
    fun post(credentials: AssistantCredentials, path: String, body: JSONObject): JSONObject
}

/** Keeps the assistant's endpoint and token in the app's private preferences. */
class AssistantConnection(context: Context) {
    private val preferences = context.getSharedPreferences("assistant_connection", Context.MODE_PRIVATE)

    fun read(): AssistantCredentials? {
        val endpoint = preferences.getString("endpoint", null) ?: return null
        val token = preferences.getString("token", null) ?: return null
        return AssistantCredentials(endpoint, token)
    }

    fun save(endpoint: String, token: String) {
        val address = endpoint.trim().trimEnd('/')
        // The transport speaks HTTPS only, and the token travels as a Bearer header.
        require(address.startsWith("https://") && address.length > "https://".length) { "Adresa trebuie să înceapă cu https://." }
        require(token.isNotBlank()) { "Completează codul de acces." }
        preferences.edit().putString("endpoint", address).putString("token", token.trim()).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }
}

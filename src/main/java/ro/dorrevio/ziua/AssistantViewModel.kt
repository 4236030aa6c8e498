/*
 * Runs an assistant chat screen: it keeps the unsent draft in saved state, exposes chat messages
 * and proposals from the shared assistant tools, and stores or clears the AI connection. send
 * records the user message and posts a chat request. It then loops, running the tool calls each
 * response asks for and posting their results, until a done response carries the final answer. The
 * busy flag blocks send, decide and disconnect while a send or decide is in progress. The error
 * flow holds a user-facing message for the last failure.
 */
package ro.dorrevio.ziua

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import java.io.IOException
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import ro.dorrevio.ziua.core.AiProposal
import ro.dorrevio.ziua.core.ChatMessage
import ro.dorrevio.ziua.core.newId

class AssistantViewModel(application: Application, private val savedState: SavedStateHandle) :
    AndroidViewModel(application) {
    private val app = application as ZiuaApplication
    private val tools = app.assistantTools
    /**
     * Shared only while collected, kept alive five seconds after the last collector leaves, and
     * empty until the tools emit.
     */
    val messages: StateFlow<List<ChatMessage>> = tools.messages.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val proposals: StateFlow<List<AiProposal>> = tools.proposals.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    /**
     * Backed by SavedStateHandle under the same key editDraft writes, so the draft outlives
     * process recreation.
     */
    val draft = savedState.getStateFlow("assistant_draft", "")
    val busy = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    /**
     * Read once at construction; a failing read counts as not configured.
     */
    val configured = MutableStateFlow(runCatching { app.assistantConnection.read() != null }.getOrDefault(false))
    /**
     * Internal and mutable, so other code in the module can replace the HTTPS default.
     */
    internal var transport: AssistantTransport = HttpsAssistantTransport()

    fun editDraft(text: String) { savedState["assistant_draft"] = text }
    fun endpoint(): String = runCatching { app.assistantConnection.read()?.endpoint.orEmpty() }.getOrDefault("")
    fun connect(endpoint: String, token: String, done: () -> Unit) {
        try {
            // configured and done only follow a successful save; if the save throws, the message
            // is shown instead.
            app.assistantConnection.save(endpoint, token); configured.value = true; error.value = null; done()
        } catch (e: Exception) { error.value = e.message ?: "Conexiunea nu s-a salvat." }
    }
    /**
     * Ignored while a request is in flight, so the connection is not cleared under a running turn.
     */
    fun disconnect() { if (!busy.value) { app.assistantConnection.clear(); configured.value = false } }

    fun send(text: String, done: () -> Unit) {
        // busy is set before launching, so a second tap before the coroutine starts is rejected.
        if (busy.value || text.isBlank()) return
        busy.value = true; error.value = null
        viewModelScope.launch {
            try {
                val connection = withContext(Dispatchers.IO) { app.assistantConnection.read() }
                    ?: error("Configurează mai întâi conexiunea AI.")
                // Taken before the new user message is recorded, so history excludes it and the
                // message travels in its own field.
                val provisionalHistory = tools.history()
                val message = text.trim()
                // A longer message ends send with an error before anything is recorded.
                require(message.length <= 2000)
                tools.message("user", message)
                // Ties the turn together: the response's turn_id must match, tool-call keys are
                // prefixed with it, and results go to its URL.
                val requestId = newId()
                val request = JSONObject()
                    .put("request_id", requestId)
                    .put("capabilities", JSONArray().put("focus_references"))
                    .put("message", message)
                    .put("history", JSONArray(provisionalHistory))
                    .put("local_time", LocalDateTime.now().toString())
                    .put("zone_id", ZoneId.systemDefault().id)
                var response = withContext(Dispatchers.IO) { transport.post(connection, "/v1/chat", request) }
                var step = 0
                // Run the requested tool calls and send their results back until the assistant is done.
                while (true) {
                    ensureActive()
                    require(response.getString("turn_id") == requestId) { "Răspunsul nu corespunde cererii." }
                    val calls = response.getJSONArray("calls")
                    // step counts result rounds: steps 0 to 6 allow seven posts, then the eighth
                    // response fails here even if it is done.
                    require(calls.length() <= 4 && step <= 6) { "Prea mulți pași AI. Împarte cererea." }
                    if (response.getBoolean("done")) {
                        require(calls.length() == 0)
                        val answer = response.getString("text")
                        require(answer.isNotBlank())
                        tools.message("assistant", answer)
                        break
                    }
                    // A response that is not done must request at least one call and echo the
                    // current step.
                    require(calls.length() > 0 && response.getInt("step") == step)
                    val results = JSONArray()
                    for (index in 0 until calls.length()) {
                        val call = calls.getJSONObject(index)
                        val output = try {
                            tools.execute(
                                "$requestId:${call.getString("id")}",
                                call.getString("name"),
                                call.getJSONObject("arguments")
                            )
                        } catch (e: CancellationException) {
                            // Rethrown so cancellation is not reported to the server as a rejected
                            // call.
                            throw e
                        } catch (e: Exception) {
                            // A failed call is reported back rather than ending the turn; only
                            // IllegalArgumentException messages are passed on.
                            JSONObject().put("status", "REJECTED").put(
                                "reason",
                                if (e is IllegalArgumentException) e.message ?: "Parametri invalizi." else "Funcția nu a putut fi procesată."
                            )
                        }
                        results.put(JSONObject().put("id", call.getString("id")).put("output", output))
                    }
                    response = withContext(Dispatchers.IO) {
                        transport.post(connection, "/v1/turns/$requestId/results", JSONObject().put("step", step).put("results", results))
                    }
                    step++
                }
                // Called only after the final answer is recorded.
                done()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Network failures get a retry hint; other failures show their own message or the
                // fallback.
                error.value = if (e is IOException) "Conexiunea AI a eșuat. Datele locale sunt disponibile; poți retrimite întrebarea." else e.message
                    ?: "Chatul nu a putut continua."
            } finally { busy.value = false }
        }
    }

    /**
     * Confirms or cancels a proposal by id under the same busy flag, so it cannot overlap a chat
     * turn.
     */
    fun decide(id: String, confirm: Boolean) {
        if (busy.value) return
        busy.value = true; error.value = null
        viewModelScope.launch {
            try {
                if (confirm) tools.confirm(id) else tools.cancel(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = e.message ?: "Propunerea nu s-a salvat."
            } finally { busy.value = false }
        }
    }
}

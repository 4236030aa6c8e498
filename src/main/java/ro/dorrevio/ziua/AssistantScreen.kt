package ro.dorrevio.ziua

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ro.dorrevio.ziua.core.AiProposal
import ro.dorrevio.ziua.core.ChatMessage

/** The Asistent tab; voiceOpen shows VoiceInputDialog (the widget's Dictează opens it). */
@Composable
fun AssistantTab(assistant: AssistantViewModel, voiceOpen: Boolean, onVoiceOpen: (Boolean) -> Unit) {
    val configured by assistant.configured.collectAsState()
    val busy by assistant.busy.collectAsState()
    val error by assistant.error.collectAsState()

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        if (configured) Chat(assistant, busy, onVoiceOpen) else Connect(assistant)
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    // The dictated text becomes the draft, also before the connection is set up.
    if (voiceOpen) VoiceInputDialog(onClose = { onVoiceOpen(false) }, onUseText = { assistant.editDraft(it); onVoiceOpen(false) })
}

@Composable
private fun Connect(assistant: AssistantViewModel) {
    var endpoint by rememberSaveable { mutableStateOf(assistant.endpoint()) }
    var token by remember { mutableStateOf("") }
    Text("Conectează Asistentul AI", style = MaterialTheme.typography.titleMedium)
    Text(
        "Asistentul citește datele din aplicație; orice modificare propusă se salvează doar după ce o confirmi.",
        style = MaterialTheme.typography.bodySmall,
    )
    OutlinedTextField(
        value = endpoint,
        onValueChange = { endpoint = it },
        label = { Text("Adresa serverului (https://…)") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = token,
        onValueChange = { token = it },
        label = { Text("Cod de acces") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        modifier = Modifier.fillMaxWidth(),
    )
    Button(onClick = { assistant.connect(endpoint, token) { token = "" } }) { Text("Conectează") }
}

@Composable
private fun ColumnScope.Chat(assistant: AssistantViewModel, busy: Boolean, onVoiceOpen: (Boolean) -> Unit) {
    val messages by assistant.messages.collectAsState()
    val proposals by assistant.proposals.collectAsState()
    val draft by assistant.draft.collectAsState()
    // Messages and proposals in the order they came; a proposal awaiting a decision, else the
    // newest item, is brought into view.
    val timeline = remember(messages, proposals) {
        (messages.map { it.createdAt to it } + proposals.map { it.createdAt to it }).sortedBy { it.first }.map { it.second }
    }
    val list = rememberLazyListState()
    // Keyed on both: the proposal's new status and the message it brings may arrive apart.
    val pending = timeline.indexOfFirst { it is AiProposal && it.status == "PENDING" }
    LaunchedEffect(timeline.size, pending) {
        if (timeline.isNotEmpty()) list.scrollToItem(if (pending >= 0) pending else timeline.lastIndex)
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("Asistent AI", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        TextButton(enabled = !busy, onClick = assistant::disconnect) { Text("Deconectează") }
    }
    LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (timeline.isEmpty()) item {
            Text("Scrie o întrebare despre ziua ta, lucrări sau bani. Propunerile de modificare apar aici pentru confirmare.")
        }
        items(timeline) { item ->
            when (item) {
                is ChatMessage -> Message(item)
                is AiProposal -> Proposal(item, busy, assistant::decide)
            }
        }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Bounded like the dictation field: at most 2000 characters, or any edit that shortens it.
        OutlinedTextField(
            value = draft,
            onValueChange = { if (it.length <= 2_000 || it.length < draft.length) assistant.editDraft(it) },
            label = { Text("Mesaj pentru Asistent") },
            maxLines = 4,
            modifier = Modifier.weight(1f),
        )
        IconButton(enabled = !busy, onClick = { onVoiceOpen(true) }) { Icon(Icons.Outlined.Mic, contentDescription = "Dictează") }
        IconButton(enabled = !busy && draft.isNotBlank(), onClick = { assistant.send(draft) { assistant.editDraft("") } }) {
            Icon(Icons.AutoMirrored.Outlined.Send, contentDescription = "Trimite")
        }
    }
    if (busy) Text("Se lucrează…", style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun Message(message: ChatMessage) {
    val author = when (message.role) {
        "user" -> "Tu"
        "assistant" -> "Asistent"
        else -> "Aplicația"
    }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(author, style = MaterialTheme.typography.labelMedium)
            Text(message.body)
        }
    }
}

@Composable
private fun Proposal(proposal: AiProposal, busy: Boolean, decide: (String, Boolean) -> Unit) {
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Propunere", style = MaterialTheme.typography.labelMedium)
            Text(proposal.preview)
            if (proposal.status == "PENDING") {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(enabled = !busy, onClick = { decide(proposal.id, true) }) { Text("Confirmă") }
                    OutlinedButton(enabled = !busy, onClick = { decide(proposal.id, false) }) { Text("Anulează") }
                }
            } else {
                Text(
                    when (proposal.status) {
                        "APPLIED" -> "Confirmată și salvată"
                        "CANCELLED" -> "Anulată"
                        else -> proposal.status
                    },
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

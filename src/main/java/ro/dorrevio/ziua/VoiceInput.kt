/*
 * Shows a Compose dialog that starts an external speech-recognition activity, takes its result and
 * lets the user edit the transcript before passing it to onUseText. Three saveable states drive
 * it: text holds the editable transcript, launched marks that a recognition activity is open, and
 * notice holds one user-facing message. The speak button sets launched and launches the intent
 * built by the adapter; the result callback clears launched and either stores the transcript or
 * sets a notice. While launched is true the buttons, the field and dismissal are all blocked.
 */
package ro.dorrevio.ziua

import android.app.Activity
import android.content.ActivityNotFoundException
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Dialog that dictates text through the phone's speech service and lets the user edit it before use. */
@Composable
fun VoiceInputDialog(
    onClose: () -> Unit,
    onUseText: (String) -> Unit,
    adapter: VoiceInputAdapter = AndroidVoiceInput,
) {
    // rememberSaveable keeps these values across activity recreation, so a result that arrives
    // after a rotation still finds the dialog's state.
    val text = rememberSaveable { mutableStateOf("") }
    val launched = rememberSaveable { mutableStateOf(false) }
    val notice = rememberSaveable { mutableStateOf<String?>(null) }
    // Without a service, launching the request throws ActivityNotFoundException.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        launched.value = false
        try {
            // A null return falls through to the result-code branches below.
            val recognized = adapter.transcript(result.resultCode, result.data)
            when {
                // Input is bounded before it reaches the editable dialog field.
                recognized != null && recognized.length > 10_000 -> {
                    notice.value = "Dictarea este prea lungă. Încearcă o comandă mai scurtă."
                }
                // Users can correct the recognized text before it is sent to the assistant.
                recognized != null -> {
                    text.value = recognized
                    // A transcript of 2,001 to 10,000 characters is still stored but cannot be
                    // used. For example, with 2,500 characters the notice appears, the counter
                    // turns red and the confirm button stays disabled. The user can only shorten
                    // the text until it reaches 2,000.
                    notice.value = if (text.value.length > 2_000) {
                        "Textul este prea lung. Scurtează-l la maximum 2000 de caractere."
                    } else {
                        null
                    }
                }
                // Only reached when no transcript came back, so a cancel gets its own message
                // instead of the generic one.
                result.resultCode == Activity.RESULT_CANCELED ->
                    notice.value = "Dictarea a fost anulată. Poți încerca din nou."
                else ->
                    notice.value = "Nu am primit o transcriere. Încearcă din nou sau scrie în chat."
            }
        } catch (e: Exception) {
            // The service output is discarded without displaying its content.
            notice.value = "Nu am putut citi transcrierea. Încearcă din nou sau scrie în chat."
        }
    }

    // Outside taps and back presses are ignored while launched is true, so the dialog cannot close
    // while the recognition activity is still open. The confirm button checks the length of the
    // untrimmed text, and it passes the trimmed text.
    AlertDialog(
        onDismissRequest = { if (!launched.value) onClose() },
        confirmButton = {
            TextButton(
                enabled = !launched.value &&
                    text.value.isNotBlank() &&
                    text.value.length <= 2_000,
                onClick = { onUseText(text.value.trim()) },
                content = { Text("Folosește textul") },
            )
        },
        dismissButton = {
            TextButton(
                enabled = !launched.value,
                onClick = onClose,
                content = { Text("Renunță") },
            )
        },
        title = { Text("Dictare vocală") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Deleting all of the text in the field returns the dialog to this hint. It also
                // resets the button label to its first-use wording.
                if (text.value.isEmpty()) {
                    Text("Apasă Vorbește, apoi dictează. Vei putea verifica și corecta textul înainte să-l trimiți Asistentului.")
                }
                Text(
                    "Se folosește serviciul vocal al telefonului, care poate necesita internet și poate procesa sunetul pe serverele furnizorului. Aplicația primește doar transcrierea.",
                    style = MaterialTheme.typography.bodySmall,
                )
                if (text.value.isNotEmpty()) {
                    // onValueChange accepts an edit only if it keeps the length at or under 2,000
                    // or makes the text shorter. An oversized transcript can therefore be trimmed
                    // down, but nothing can be added to it.
                    OutlinedTextField(
                        value = text.value,
                        onValueChange = {
                            if (it.length <= 2_000 || it.length < text.value.length) text.value = it
                        },
                        enabled = !launched.value,
                        label = { Text("Text recunoscut") },
                        supportingText = {
                            Text(
                                "${text.value.length}/2000",
                                color = if (text.value.length > 2_000) {
                                    MaterialTheme.colorScheme.error
                                } else {
                                    LocalContentColor.current
                                },
                            )
                        },
                        maxLines = 5,
                        minLines = 2,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Each new launch clears the notice. A stored transcript of 2,000 characters or
                // fewer also clears it.
                notice.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                OutlinedButton(
                    enabled = !launched.value,
                    onClick = {
                        notice.value = null
                        launched.value = true
                        try {
                            // launched is set before this call, so the button is disabled straight
                            // away and cannot start a second request.
                            launcher.launch(adapter.request())
                        } catch (e: ActivityNotFoundException) {
                            // No result callback follows a failed launch. Without this reset,
                            // every control would stay disabled.
                            launched.value = false
                            notice.value =
                                "Telefonul nu are un serviciu de dictare disponibil. Activează un serviciu de recunoaștere vocală sau folosește tastatura în chat."
                        } catch (e: SecurityException) {
                            launched.value = false
                            notice.value =
                                "Serviciul vocal nu poate porni. Verifică permisiunea microfonului pentru serviciul de dictare al telefonului."
                        } catch (e: Exception) {
                            launched.value = false
                            notice.value = "Dictarea nu a putut porni. Poți folosi tastatura în chat."
                        }
                    },
                    content = {
                        Text(
                            when {
                                // launched is checked first, so the label shows the listening
                                // state even when there is already text from an earlier dictation.
                                launched.value -> "Se ascultă…"
                                text.value.isEmpty() -> "Vorbește"
                                else -> "Refă dictarea"
                            },
                        )
                    },
                )
            }
        },
    )
}

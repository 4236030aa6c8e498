package ro.dorrevio.ziua

import androidx.compose.runtime.Composable

/** The Asistent tab; voiceOpen shows VoiceInputDialog (the widget's Dictează opens it). */
@Composable
fun AssistantTab(assistant: AssistantViewModel, voiceOpen: Boolean, onVoiceOpen: (Boolean) -> Unit) {
}

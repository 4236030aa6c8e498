package ro.dorrevio.ziua

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent

/** The phone's speech service: free-form Romanian dictation, the first result is the transcript. */
object AndroidVoiceInput : VoiceInputAdapter {
    override fun request(): Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ro-RO")
        .putExtra(RecognizerIntent.EXTRA_PROMPT, "Dictează pentru Asistent")

    override fun transcript(resultCode: Int, data: Intent?): String? =
        if (resultCode != Activity.RESULT_OK) null
        else data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
}

package ro.dorrevio.ziua

import android.content.Intent

/** Builds the voice recognition request and reads the transcript from its result. */
interface VoiceInputAdapter {
    fun request(): Intent
    /**
     * May return null, so callers must handle a missing transcript.
     */
    fun transcript(resultCode: Int, data: Intent?): String?
}

package ro.dorrevio.ziua.core

/** Un mesaj din fir (chat). */
data class ChatMessage(
    val id: String = newId(),
    val role: String,
    val body: String,
    val createdAt: Long = System.currentTimeMillis(),
)

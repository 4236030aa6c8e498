/*
 * One notification: an identifying key, its title and text, and its due time.
 */
package ro.dorrevio.ziua.core

import java.time.LocalDateTime

data class ReminderEvent(
    val key: String,
    val title: String,
    val text: String,
    val due: LocalDateTime,
)

/*
 * Describes one unit of work; completedAt stays null until it is set, and createdAt defaults to
 * current epoch milliseconds.
 */
package ro.dorrevio.ziua.core

data class Task(
    val id: String = newId(),
    val title: String,
    val workOrderId: String? = null,
    val category: String = "Muncă",
    val person: String = "",
    val notes: String = "",
    val activityType: String = "",
    val estimatedMinutes: Int = 60,
    val completedAt: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val version: Int = 0,
)

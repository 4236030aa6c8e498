/*
 * Places one task, by id, on a date with optional time and zone.
 */
package ro.dorrevio.ziua.core

data class ScheduleEntry(
    val id: String = newId(),
    val taskId: String,
    val date: String,
    val time: String? = null,
    val zoneId: String = "Europe/Bucharest",
    val version: Int = 0,
)

/*
 * Holds one repeating activity: descriptive fields, an ISO start date, optional time, zone, and a
 * week interval defaulting to one.
 */
package ro.dorrevio.ziua.core

data class RecurrenceRule(
    val id: String = newId(),
    val title: String,
    val category: String,
    val person: String,
    val notes: String,
    val activityType: String,
    val workOrderId: String?,
    val estimatedMinutes: Int,
    val startDate: String,
    val time: String?,
    val zoneId: String,
    val intervalWeeks: Int = 1,
    val enabled: Boolean = true,
)

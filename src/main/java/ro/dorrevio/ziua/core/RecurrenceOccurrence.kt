/*
 * Links a recurrence rule id and original date string to a task id.
 */
package ro.dorrevio.ziua.core

data class RecurrenceOccurrence(val ruleId: String, val originalDate: String, val taskId: String)

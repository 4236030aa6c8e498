/*
 * Holds two scheduled tasks reported as clashing with each other.
 */
package ro.dorrevio.ziua.core

data class ScheduleConflict(val first: ScheduledTask, val second: ScheduledTask)

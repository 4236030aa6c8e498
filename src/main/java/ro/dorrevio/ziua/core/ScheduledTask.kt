/*
 * Groups one task with its schedule entries so they travel together.
 */
package ro.dorrevio.ziua.core

data class ScheduledTask(val task: Task, val schedules: List<ScheduleEntry>)

/*
 * Pairs a task id and title with a target date and time string.
 */
package ro.dorrevio.ziua.core

data class PlanMove(val taskId: String, val title: String, val date: String, val time: String)

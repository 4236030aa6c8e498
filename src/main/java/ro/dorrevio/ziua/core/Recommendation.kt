/*
 * Pairs a scheduled task with a text reason for recommending it.
 */
package ro.dorrevio.ziua.core

data class Recommendation(val task: ScheduledTask, val reason: String)

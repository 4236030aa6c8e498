/*
 * Lists the dates a rule falls on from seven days before today to eight weeks after. Dates start
 * no earlier than the rule's start date and step by its week interval.
 */
package ro.dorrevio.ziua.core

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object Recurrences {
    fun dates(rule: RecurrenceRule, today: LocalDate): List<LocalDate> {
        // Intervals outside 1..4 throw IllegalArgumentException.
        require(rule.intervalWeeks in 1..4)
        val anchor = LocalDate.parse(rule.startDate)
        val first = maxOf(anchor, today.minusDays(7))
        val last = today.plusWeeks(8)
        val step = rule.intervalWeeks * 7L
        // Example: anchor 1 Jan, first 10 Jan, step 7 gives distance 9, rounded up to 14, so the
        // cursor starts on 15 Jan.
        val distance = ChronoUnit.DAYS.between(anchor, first)
        // First occurrence on the rule's cadence that is not before `first`
        var cursor = anchor.plusDays(((distance + step - 1) / step) * step)
        val result = mutableListOf<LocalDate>()
        while (!cursor.isAfter(last)) {
            result += cursor
            cursor = cursor.plusDays(step)
        }
        return result
    }
}

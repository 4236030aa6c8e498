/*
 * Turns planning data and the current moment into reminder events. There are four kinds: alerts
 * for unfinished tasks starting within seven days, a summary of today's remaining tasks, a money
 * alert for tomorrow's income and due debts, and a Sunday prevention nudge. Each kind has its own
 * settings flag and, except task alerts, a cut-off hour, all behind the notifications switch. Keys
 * embed versions, lead minutes, the day or the week start, so a change in any of them yields a
 * different key. quiet stands apart and is not called by events.
 */
package ro.dorrevio.ziua.core

import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/**
 * Calculează notificările într-o manieră pur locală, separată de persistență.
 */
object ReminderRules {
    /**
     * When quietStart exceeds quietEnd the window wraps midnight: with 22 and 7, hours 22–23 and
     * 0–6 are quiet; otherwise it is quietStart up to but excluding quietEnd, and equal bounds
     * make no hour quiet.
     */
    fun quiet(settings: PlanningSettings, hour: Int): Boolean =
        if (settings.quietStart > settings.quietEnd) {
            hour >= settings.quietStart || hour < settings.quietEnd
        } else {
            hour >= settings.quietStart && hour < settings.quietEnd
        }

    fun events(data: PlanningData, now: LocalDateTime): List<ReminderEvent> {
        val settings = data.settings
        if (!settings.notifications) return emptyList()

        val today = now.toLocalDate()
        return buildList {
            if (settings.activityReminders) {
                // Task alerts only cover tasks without completedAt whose start is non-null and
                // falls in now up to, but excluding, now plus seven days.
                data.tasks.filter { it.task.completedAt == null }.forEach { scheduled ->
                    Planner.start(scheduled)?.let { start ->
                        if (!start.isBefore(now) && start < now.plusDays(7)) {
                            // The first schedule's version joins the task version and lead minutes
                            // in the key.
                            val occurrence = scheduled.schedules.first()
                            // Due is start minus lead minutes: a 14:30 start with lead 15 is due
                            // at 14:15, possibly already past.
                            add(
                                ReminderEvent(
                                    key = "task:${scheduled.task.id}:${scheduled.task.version}:${occurrence.version}:${settings.leadMinutes}",
                                    title = "La ${start.toLocalTime()}: ${scheduled.task.title}",
                                    text = "${scheduled.task.estimatedMinutes} min · ${scheduled.task.category}",
                                    due = start.minusMinutes(settings.leadMinutes.toLong()),
                                ),
                            )
                        }
                    }
                }
            }

            // Counts unfinished tasks whose first schedule date string equals today's ISO date;
            // tasks without schedules are not counted.
            val remainingToday = data.tasks.count {
                it.task.completedAt == null && it.schedules.firstOrNull()?.date == today.toString()
            }
            // Shown only before 13:00, though due is fixed at 09:00.
            if (settings.dailySummary && remainingToday > 0 && now.hour < 13) {
                add(
                    ReminderEvent(
                        key = "day:$today",
                        title = "Programul de azi",
                        text = "$remainingToday activități rămase. Deschide Azi pentru următorul pas.",
                        due = today.atTime(9, 0),
                    ),
                )
            }

            val tomorrowIncome = data.money.filter {
                it.obligation.kind == "INCOME" && it.obligation.dueDate == today.plusDays(1).toString() && it.remaining > 0
            }.sumOf { it.remaining }
            // The string comparison follows date order only while dueDate uses the same ISO
            // yyyy-MM-dd form, so overdue and today's debts both count.
            val duePayments = data.money.filter {
                it.obligation.kind == "DEBT" && it.obligation.dueDate?.let { date -> date <= today.toString() } == true && it.remaining > 0
            }.sumOf { it.remaining }
            if (settings.moneyReminders && (tomorrowIncome > 0 || duePayments > 0) && now.hour < 20) {
                add(
                    ReminderEvent(
                        key = "money:$today",
                        title = "De urmărit la bani",
                        text = "Mâine de încasat: ${moneyLabel(tomorrowIncome)}. Plăți scadente: ${moneyLabel(duePayments)}.",
                        due = today.atTime(10, 0),
                    ),
                )
            }

            val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            // Completion instants are converted in the system default zone and checked against
            // Monday through Sunday inclusive.
            val preventionDone = data.tasks.any {
                it.task.category == "Prevenție" && it.task.completedAt?.let { completed ->
                    Instant.ofEpochMilli(completed).atZone(ZoneId.systemDefault()).toLocalDate() in weekStart..weekStart.plusDays(6)
                } == true
            }
            // Only on Sunday before 21:00.
            if (settings.preventionReminder && today.dayOfWeek == DayOfWeek.SUNDAY && !preventionDone && now.hour < 21) {
                add(
                    ReminderEvent(
                        key = "prevention:$weekStart",
                        title = "Un moment pentru tine",
                        text = "Sesiunea de prevenție din această săptămână nu este încă marcată ca realizată.",
                        due = today.atTime(18, 0),
                    ),
                )
            }
        }
    }
}

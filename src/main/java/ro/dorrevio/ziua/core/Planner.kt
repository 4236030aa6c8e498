/*
 * Plans a working day from tasks, work orders, focus entries and money records. start and end turn
 * a task's first schedule entry into local times, and conflicts, next and build all rely on them.
 * score ranks untimed candidates, reason explains that ranking, and executable filters the
 * candidates. next picks one task for a moment, and build greedily fills up to seven days with
 * proposed moves into the gaps around timed tasks. Nothing is kept between calls.
 */
package ro.dorrevio.ziua.core

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object Planner {
    /**
     * Work order statuses that block every task of that order.
     */
    private val unavailable = setOf("Blocat", "Aștept client", "Aștept materiale", "Finalizat", "Facturat", "Încasat")

    /**
     * A task whose work order is not found yields a null status, which is not in the set, so it
     * counts as executable.
     */
    fun executable(value: ScheduledTask, data: PlanningData) =
        value.task.completedAt == null && data.works.firstOrNull { it.id == value.task.workOrderId }?.status !in unavailable

    /**
     * Only the first schedule entry is used. Date and time are parsed as ISO text in the entry's
     * zone, and bad text throws.
     */
    fun start(value: ScheduledTask, zone: ZoneId = ZoneId.systemDefault()): LocalDateTime? {
        val schedule = value.schedules.firstOrNull() ?: return null
        val time = schedule.time ?: return null
        return LocalDate.parse(schedule.date).atTime(LocalTime.parse(time)).atZone(ZoneId.of(schedule.zoneId))
            .withZoneSameInstant(zone).toLocalDateTime()
    }

    /**
     * For example, a 23:30 start with 90 estimated minutes ends at 01:00 on the next date.
     */
    fun end(value: ScheduledTask, zone: ZoneId = ZoneId.systemDefault()): LocalDateTime? {
        val schedule = value.schedules.firstOrNull() ?: return null
        val time = schedule.time ?: return null
        // Duration is added in the schedule's own zone before converting
        return LocalDate.parse(schedule.date).atTime(LocalTime.parse(time)).atZone(ZoneId.of(schedule.zoneId))
            .plusMinutes(value.task.estimatedMinutes.toLong()).withZoneSameInstant(zone).toLocalDateTime()
    }

    fun conflicts(tasks: List<ScheduledTask>): List<ScheduleConflict> {
        // Completed and untimed tasks are dropped, and sorting by start keeps the later tasks that
        // overlap each one contiguous.
        val timed = tasks.filter { it.task.completedAt == null && start(it) != null }.sortedBy(::start)
        // The scan stops at the first later task starting at or after this one's end, so touching
        // tasks do not conflict and each pair is reported once, earlier first.
        return timed.flatMapIndexed { index, first ->
            timed.drop(index + 1).takeWhile { start(it)!! < end(first)!! }.map { ScheduleConflict(first, it) }
        }
    }

    /**
     * A focus entry for the date adds 1000 and outweighs everything else. Date checks compare ISO
     * strings, and a missing schedule becomes "9999", which is never earlier.
     */
    fun score(value: ScheduledTask, data: PlanningData, date: LocalDate): Int {
        val work = data.works.firstOrNull { it.id == value.task.workOrderId }
        var score = if (data.focus.any { it.date == date.toString() && FocusReferences.matches(it, value.task) }) 1000 else 0
        if ((value.schedules.firstOrNull()?.date ?: "9999") < date.toString()) score += 60
        if (value.task.category == "Restanță") score += 30
        if (work != null) {
            // For example, urgency 7 and priority 1 add 70 + 45 = 115.
            score += work.urgency * 10 + (4 - work.priority) * 15
            if (work.warranty) score += 25
            work.deadline?.let {
                // A deadline already passed adds 180, today adds 150, one or two days ahead adds
                // 100, and three to seven days ahead adds 40.
                score += when (ChronoUnit.DAYS.between(date, LocalDate.parse(it))) {
                    in Long.MIN_VALUE..-1 -> 180
                    0L -> 150
                    in 1..2 -> 100
                    in 3..7 -> 40
                    else -> 0
                }
            }
            if (data.money.any { it.obligation.workOrderId == work.id && it.obligation.kind == "INCOME" && it.remaining > 0 }) score += 30
        }
        return score
    }

    /**
     * Tests the same conditions as score and always ends with the estimated minutes.
     */
    fun reason(value: ScheduledTask, data: PlanningData, date: LocalDate): String {
        val work = data.works.firstOrNull { it.id == value.task.workOrderId }
        val reasons = buildList {
            if (data.focus.any { it.date == date.toString() && FocusReferences.matches(it, value.task) }) add("aleasă de tine pentru azi")
            if ((value.schedules.firstOrNull()?.date ?: "9999") < date.toString()) add("rămasă dintr-o zi anterioară")
            work?.deadline?.let { add("termen $it") }
            work?.let { add("urgență ${it.urgency}/10"); if (it.warranty) add("garanție") }
            if (work?.let { item -> data.money.any { it.obligation.workOrderId == item.id && it.obligation.kind == "INCOME" && it.remaining > 0 } } == true) add("are bani de încasat")
            add("${value.task.estimatedMinutes} minute")
        }
        return reasons.joinToString(" · ")
    }

    fun next(data: PlanningData, now: LocalDateTime, availableMinutes: Int): Recommendation? {
        val today = now.toLocalDate()
        val timed = data.tasks.filter { it.task.completedAt == null && start(it) != null }
        // A task running now wins, but a blocked one returns null instead of falling through to
        // other choices.
        val current = timed.firstOrNull { start(it)!! <= now && end(it)!! > now }
        if (current != null) return current.takeIf { executable(it, data) }?.let { Recommendation(it, "În program acum · până la ${end(it)!!.toLocalTime()}") }
        val upcoming = timed.filter { start(it)!! > now }.minByOrNull { start(it)!! }
        // A timed task due within 15 minutes is handled the same way.
        if (upcoming != null && start(upcoming)!! <= now.plusMinutes(15)) {
            return upcoming.takeIf { executable(upcoming, data) }
                ?.let { Recommendation(upcoming, "Pregătește-te: începe la ${start(upcoming)!!.toLocalTime()}") }
        }
        // The working hours run from startHour inclusive to endHour exclusive.
        if (now.hour !in data.settings.startHour until data.settings.endHour) return null
        val deadline = minOf(now.plusMinutes(availableMinutes.toLong()), today.atTime(data.settings.endHour, 0))
        val nextStart = upcoming?.let { start(it)!!.minusMinutes(data.settings.breakMinutes.toLong()) } ?: today.atTime(data.settings.endHour, 0)
        // For example, now 10:00, 120 available minutes, end hour 18 and a timed task at 11:00
        // with a 15-minute break give 45 free minutes.
        val freeMinutes = ChronoUnit.MINUTES.between(now, minOf(deadline, nextStart))
        // Work orders with no open task get a synthetic untimed task for today, with at least 15
        // of the remaining minutes.
        val withoutTasks = data.works.filter { work ->
            data.tasks.none { it.task.workOrderId == work.id && it.task.completedAt == null }
        }.map { work ->
            ScheduledTask(
                Task(
                    id = "work:${work.id}",
                    title = work.nextStep.ifBlank { work.title },
                    workOrderId = work.id,
                    estimatedMinutes = (work.estimatedMinutes - work.spentMinutes).coerceAtLeast(15),
                ),
                listOf(ScheduleEntry(taskId = "work:${work.id}", date = today.toString())),
            )
        }
        return (data.tasks + withoutTasks)
            .filter {
                // Tasks without a schedule fail the date test. Ties in score go to the smaller
                // task id.
                executable(it, data) && (it.schedules.firstOrNull()?.date ?: "9999") <= today.toString() &&
                    start(it) == null && it.task.estimatedMinutes <= freeMinutes
            }
            .sortedWith(compareByDescending<ScheduledTask> { score(it, data, today) }.thenBy { it.task.id })
            .firstOrNull()
            ?.let { Recommendation(it, reason(it, data, today)) }
    }

    fun build(data: PlanningData, firstDay: LocalDate, days: Int, now: LocalDateTime): PlanProposal {
        // A violated requirement throws IllegalArgumentException.
        require(days in 1..7)
        require(firstDay >= now.toLocalDate())
        val settings = data.settings
        val existing = data.tasks.filter { it.task.completedAt == null && start(it) != null }
        // Pending tasks are executable, untimed and scheduled no later than the last planned day,
        // so each has a first schedule entry.
        val pending = data.tasks.filter {
            executable(it, data) && start(it) == null && (it.schedules.firstOrNull()?.date ?: "9999") <= firstDay.plusDays(days - 1L).toString()
        }.toMutableList()
        val moves = mutableListOf<PlanMove>()
        repeat(days) { offset ->
            val date = firstDay.plusDays(offset.toLong())
            val dayStart = date.atTime(settings.startHour, 0)
            val dayEnd = date.atTime(settings.endHour, 0)
            // On the current date, planning starts at the next whole minute.
            val earliest = if (date == now.toLocalDate()) {
                now.plusMinutes(1).withSecond(0).withNano(0)
            } else {
                dayStart
            }
            var cursor = maxOf(dayStart, earliest)
            // Each timed task is padded by the break on both sides, and only intervals reaching
            // past the cursor and starting before day end are kept.
            val busy = existing.map {
                val taskStart = start(it)!!
                taskStart.minusMinutes(settings.breakMinutes.toLong()) to end(it)!!.plusMinutes(settings.breakMinutes.toLong())
            }.filter { it.second > cursor && it.first < dayEnd }.sortedBy { it.first }
            val slots = buildList {
                for ((busyStart, busyEnd) in busy) {
                    if (cursor < busyStart) add(cursor to minOf(busyStart, dayEnd))
                    // Taking the maximum merges overlapping padded intervals, so the gaps never
                    // overlap busy time.
                    cursor = maxOf(cursor, busyEnd)
                }
                if (cursor < dayEnd) add(cursor to dayEnd)
            }
            for ((slotStart, slotEnd) in slots) {
                var remaining = slotStart
                while (remaining < slotEnd) {
                    val candidate = pending.filter {
                        // A task is held for its earliest focus date on or after firstDay and is
                        // placed only on that day.
                        val pinnedDate = data.focus.filter { entry ->
                            FocusReferences.matches(entry, it.task) && entry.date >= firstDay.toString()
                        }.minByOrNull { it.date }?.date
                        it.schedules.first().date <= date.toString() && (pinnedDate == null || pinnedDate == date.toString()) &&
                            remaining.plusMinutes(it.task.estimatedMinutes.toLong()) <= slotEnd
                    }
                        .sortedWith(compareByDescending<ScheduledTask> { score(it, data, date) }.thenBy { it.task.id })
                        .firstOrNull() ?: break
                    moves += PlanMove(candidate.task.id, candidate.task.title, date.toString(), remaining.toLocalTime().toString())
                    pending.remove(candidate)
                    // Each placed task moves the slot cursor past its minutes plus the break, so
                    // the slot is filled in order until nothing fits.
                    remaining = remaining.plusMinutes(candidate.task.estimatedMinutes.toLong() + settings.breakMinutes)
                }
            }
        }
        // Tasks left in pending are returned by title as unplaced.
        return PlanProposal(data.canonical(), moves, pending.map { it.task.title }, now)
    }
}

/*
 * Builds the widget's display text for a given moment: one focus row per slot, a label and title
 * for the next task, and a Romanian-formatted date. It also orders incomplete tasks due today or
 * earlier for a completion picker. Task start and end times come from Planner, and focus
 * selections are resolved through FocusReferences.
 */
package ro.dorrevio.ziua.core

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object WidgetSummaries {
    fun build(data: PlanningData, now: LocalDateTime): WidgetSummary {
        val day = now.toLocalDate()

        // Each element of focusSlots yields exactly one row. A slot with no selection for today
        // shows the placeholder text and completed false.
        val focus = focusSlots.map { slot ->
            val resolved = data.focus.firstOrNull { it.date == day.toString() && it.slot == slot }
                ?.let { FocusReferences.resolve(it, data, false) }
            WidgetFocus(
                slot = slot,
                title = resolved?.let { "${it.title} · ${it.source}" } ?: "Alege în aplicație",
                completed = resolved?.completed == true
            )
        }

        val next = Planner.next(data, now, 60)
        // This is only used when Planner.next returns null. It picks the earliest incomplete task
        // that starts strictly after now.
        val fallback = data.tasks
            .filter { it.task.completedAt == null && Planner.start(it)?.let { start -> start > now } == true }
            .minByOrNull { Planner.start(it)!! }
        val selected = next?.task ?: fallback
        val startsAt = selected?.let { Planner.start(it) }
        // The in-progress check comes first. For example, with start 10:00, end 11:00 and now
        // 10:30, the label is "Acum în program". A selected task without a start falls through to
        // its estimated minutes.
        val nextLabel = when {
            startsAt != null && startsAt <= now && Planner.end(selected!!)!! > now -> "Acum în program"
            startsAt != null && startsAt.toLocalDate() == day -> "Următorul · ${startsAt.toLocalTime()}"
            startsAt != null -> "Următorul · ${startsAt.format(DateTimeFormatter.ofPattern("dd.MM HH:mm"))}"
            selected != null -> "Recomandat · ${selected.task.estimatedMinutes} min"
            else -> "Următorul pas"
        }

        return WidgetSummary(
            date = day.format(DateTimeFormatter.ofPattern("EEE, d MMM", Locale.forLanguageTag("ro-RO"))),
            focus = focus,
            nextLabel = nextLabel,
            nextTitle = selected?.task?.title ?: "Deschide Azi și alege o activitate"
        )
    }

    /** Incomplete tasks scheduled today or earlier, with those matching today's focus first. */
    fun completionChoices(data: PlanningData, now: LocalDateTime): List<ScheduledTask> {
        val today = now.toLocalDate().toString()

        return data.tasks
            .filter { item -> item.task.completedAt == null && (item.schedules.firstOrNull()?.date ?: "9999") <= today }
            .sortedWith(
                compareByDescending<ScheduledTask> {
                    data.focus.any { selection ->
                        selection.date == today && FocusReferences.matches(selection, it.task)
                    }
                }.thenBy { it.schedules.firstOrNull()?.date }
                    .thenBy { it.schedules.firstOrNull()?.time ?: "99:99" }
                    .thenBy { it.task.id }
            )
    }
}

package ro.dorrevio.ziua

import ro.dorrevio.ziua.core.DailyFocus
import ro.dorrevio.ziua.core.MoneyAccount
import ro.dorrevio.ziua.core.PlanningData
import ro.dorrevio.ziua.core.PlanningSettings
import ro.dorrevio.ziua.core.RecurrenceOccurrence
import ro.dorrevio.ziua.core.RecurrenceRule
import ro.dorrevio.ziua.core.ScheduledTask
import ro.dorrevio.ziua.core.WorkOrder

/** What the screens show; loaded stays false until the database has answered once. */
data class AppState(
    val works: List<WorkOrder> = emptyList(),
    val tasks: List<ScheduledTask> = emptyList(),
    val money: List<MoneyAccount> = emptyList(),
    val loaded: Boolean = false,
    val focus: List<DailyFocus> = emptyList(),
    val settings: PlanningSettings = PlanningSettings(),
    val recurrences: List<RecurrenceRule> = emptyList(),
    val occurrences: List<RecurrenceOccurrence> = emptyList(),
) {
    /** The same data as the planner, the focus references and the widget read it. */
    val planning: PlanningData get() = PlanningData(works, tasks, money, focus, settings)
}

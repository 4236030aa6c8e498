/*
 * Gathers work orders, tasks, money accounts, daily focus entries and settings into one planning
 * input.
 */
package ro.dorrevio.ziua.core

data class PlanningData(
    val works: List<WorkOrder>,
    val tasks: List<ScheduledTask>,
    val money: List<MoneyAccount>,
    val focus: List<DailyFocus>,
    val settings: PlanningSettings,
) {
    /**
     * Returns a copy with lists, and each account's entries, sorted by id, so equal content
     * compares equal whatever the input order; focus sorts by date and slot joined as text.
     */
    fun canonical(): PlanningData = copy(
        works = works.sortedBy { it.id },
        tasks = tasks.sortedBy { it.task.id },
        money = money.sortedBy { it.obligation.id }.map { account -> account.copy(entries = account.entries.sortedBy { it.id }) },
        focus = focus.sortedBy { "${it.date}${it.slot}" },
    )
}

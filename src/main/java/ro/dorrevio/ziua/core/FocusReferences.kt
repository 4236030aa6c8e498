/*
 * Maps DailyFocus references to FocusItem by searching the PlanningData lists by id. candidates
 * builds references for a slot and passes them through resolve, so the picker and the chosen focus
 * use the same mapping. matches ties a task to a focus directly or through its work order.
 */
package ro.dorrevio.ziua.core

/** Rezolvă referința; `null` = lipsă/invalidă. */
object FocusReferences {
    /**
     * Works in any other status count as open.
     */
    private val closedWorks = setOf("Finalizat", "Facturat", "Încasat")

    /**
     * Takes the first entry with a matching id. A missing id or an unknown entityType gives null.
     */
    fun resolve(focus: DailyFocus, data: PlanningData, financialAmount: Boolean = true): FocusItem? = when (focus.entityType) {
        "TASK" -> data.tasks.firstOrNull { it.task.id == focus.entityId }?.let {
            // The detail drops a blank person. With a first schedule holding date D and time T, it
            // becomes "D · T". With no schedule and no person, it is empty.
            FocusItem("TASK", it.task.id, it.task.title,
                if (it.task.category in lifeCategories) it.task.category else "Task-uri", it.task.completedAt != null,
                listOfNotNull(it.task.person.ifBlank { null }, it.schedules.firstOrNull()?.date, it.schedules.firstOrNull()?.time).joinToString(" · "))
        }
        "WORK" -> data.works.firstOrNull { it.id == focus.entityId }?.let {
            // The detail reads "client · status".
            FocusItem("WORK", it.id, it.title, "Muncă", it.status in closedWorks, listOf(it.client, it.status).joinToString(" · "))
        }
        "OBLIGATION" -> data.money.firstOrNull { it.obligation.id == focus.entityId }?.let {
            // financialAmount=false leaves the amount out of the title; remaining 0 or less counts as
            // completed.
            FocusItem("OBLIGATION", it.obligation.id,
                it.obligation.party + if (financialAmount) " – ${moneyLabel(it.remaining)}" else "", "Bani & Datorii",
                it.remaining <= 0L, it.obligation.description + " · " + if (it.obligation.kind == "DEBT") "De plătit" else "De încasat")
        }
        else -> null
    }

    fun candidates(slot: String, data: PlanningData): List<FocusItem> {
        // Slots outside focusSlots throw IllegalArgumentException.
        require(slot in focusSlots)
        // The date is left empty because these references only feed resolve and are never stored.
        val refs = mutableListOf<DailyFocus>()
        // Works come first, then tasks, then obligations. TRĂIESC gets no works and only
        // life-category tasks.
        if (slot != "TRĂIESC") data.works.forEach { refs += DailyFocus("", slot, it.id, "WORK") }
        data.tasks.filter { slot != "TRĂIESC" || it.task.category in lifeCategories }.forEach {
            refs += DailyFocus("", slot, it.task.id, "TASK")
        }
        // Obligations are offered only for REPAR.
        if (slot == "REPAR") data.money.forEach { refs += DailyFocus("", slot, it.obligation.id, "OBLIGATION") }
        // resolve runs with financialAmount true, so obligation titles include the amount.
        // Completed items are dropped.
        return refs.mapNotNull { resolve(it, data) }.filterNot { it.completed }
    }

    /** Potrivire task după referința aleasă: direct sau prin lucrarea lui. */
    fun matches(focus: DailyFocus, task: Task): Boolean =
        focus.entityType == "TASK" && focus.entityId == task.id ||
            focus.entityType == "WORK" && focus.entityId == task.workOrderId
}

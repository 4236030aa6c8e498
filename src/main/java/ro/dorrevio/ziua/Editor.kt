/*
 * Closed set of editor states, each carrying the record it edits or creates, so a when over Editor
 * can cover every case without an else branch.
 */
package ro.dorrevio.ziua

import java.time.LocalDate

import ro.dorrevio.ziua.core.MoneyAccount
import ro.dorrevio.ziua.core.ScheduledTask
import ro.dorrevio.ziua.core.WorkOrder

sealed interface Editor {
    data class Work(val value: WorkOrder? = null) : Editor
    data class ObligationForm(val kind: String, val work: WorkOrder? = null) : Editor
    data class TaskForm(
        val work: WorkOrder? = null,
        val category: String = "Muncă",
        val existing: ScheduledTask? = null,
        val recurring: Boolean = false,
        val initialDate: String = LocalDate.now().toString(),
        val focusSlot: String? = null
    ) : Editor
    data class Payment(val account: MoneyAccount) : Editor
}

/*
 * A money obligation toward a party, with amount and minimum in bani, RON as default currency,
 * priority 2, arrangement "Programat", an optional due date and work order link, and version 0,
 * which MoneyProposal refers to through expectedVersion.
 */
package ro.dorrevio.ziua.core

data class Obligation(
    val id: String = newId(),
    val kind: String,
    val party: String,
    val description: String,
    val amountBani: Long,
    val dueDate: String?,
    val workOrderId: String? = null,
    val currency: String = "RON",
    val priority: Int = 2,
    val minimumBani: Long = 0,
    val arrangement: String = "Programat",
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val version: Int = 0
)

/*
 * Requested amount for an obligation, naming the obligation version it expects.
 */
package ro.dorrevio.ziua.core

data class MoneyProposal(
    val obligationId: String,
    val expectedVersion: Int,
    val amountBani: Long,
    val date: String,
    val requestId: String = newId()
)

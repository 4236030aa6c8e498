/*
 * One amount in bani applied to an obligation, tagged with its request id.
 */
package ro.dorrevio.ziua.core

data class MoneyEntry(
    val id: String = newId(),
    val obligationId: String,
    val amountBani: Long,
    val date: String,
    val requestId: String,
    val createdAt: Long = System.currentTimeMillis()
)

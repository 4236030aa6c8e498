/*
 * Pairs an obligation with its entries to derive settled and remaining bani.
 */
package ro.dorrevio.ziua.core

data class MoneyAccount(
    val obligation: Obligation,
    val entries: List<MoneyEntry>
) {
    val settled: Long get() = entries.sumOf { it.amountBani }
    /**
     * Goes negative on overpayment: 100 owed minus 150 settled gives -50.
     */
    val remaining: Long get() = obligation.amountBani - settled
}

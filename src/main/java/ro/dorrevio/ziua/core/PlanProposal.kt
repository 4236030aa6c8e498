/*
 * Bundles a plan's input data, proposed moves, unplaced item strings and creation time.
 */
package ro.dorrevio.ziua.core

import java.time.LocalDateTime

data class PlanProposal(
    val source: PlanningData,
    val moves: List<PlanMove>,
    val unplaced: List<String>,
    val createdAt: LocalDateTime,
)

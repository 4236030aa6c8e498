package ro.dorrevio.ziua.core

/**
 * Un element ales pentru o zi. [entityId] identifică elementul ales;
 * [entityType] (TASK/WORK/OBLIGATION) spune ce reprezintă.
 */
data class DailyFocus(
    val date: String,
    val slot: String,                          // FAC | REPAR | TRĂIESC
    val entityId: String,
    val entityType: String = "TASK",
    val createdAt: Long = 0,
) {
    /**
     * Null for WORK and OBLIGATION rows, so callers that only read taskId skip those.
     */
    val taskId: String? get() = entityId.takeIf { entityType == "TASK" }
}

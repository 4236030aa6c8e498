/*
 * Rewrites the work_orders row whose id matches the given WorkOrder, writing all seventeen columns
 * from it; the eighteenth placeholder repeats id for the WHERE clause.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class WorkOrderUpdateAdapter() : EntityDeleteOrUpdateAdapter<WorkOrder>() {
  /**
   * OR ABORT turns a constraint violation into an error for this statement; an id that matches no
   * row leaves the table unchanged without an error.
   */
  protected override fun createQuery(): String = "UPDATE OR ABORT `work_orders` SET `id` = ?,`client` = ?,`title` = ?,`description` = ?,`location` = ?,`status` = ?,`priority` = ?,`urgency` = ?,`deadline` = ?,`estimatedMinutes` = ?,`spentMinutes` = ?,`nextStep` = ?,`warranty` = ?,`notes` = ?,`createdAt` = ?,`updatedAt` = ?,`version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: WorkOrder) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.client)
    statement.bindText(3, entity.title)
    statement.bindText(4, entity.description)
    statement.bindText(5, entity.location)
    statement.bindText(6, entity.status)
    statement.bindLong(7, entity.priority.toLong())
    statement.bindLong(8, entity.urgency.toLong())
    val _tmpDeadline: String? = entity.deadline
    if (_tmpDeadline == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpDeadline)
    }
    statement.bindLong(10, entity.estimatedMinutes.toLong())
    statement.bindLong(11, entity.spentMinutes.toLong())
    statement.bindText(12, entity.nextStep)
    // warranty goes in as 1 for true and 0 for false.
    val _tmp: Int = if (entity.warranty) 1 else 0
    statement.bindLong(13, _tmp.toLong())
    statement.bindText(14, entity.notes)
    statement.bindLong(15, entity.createdAt)
    statement.bindLong(16, entity.updatedAt)
    statement.bindLong(17, entity.version.toLong())
    // This must stay last: the SET list uses placeholders 1 to 17, so 18 is the only one the WHERE
    // id reads.
    statement.bindText(18, entity.id)
  }
}

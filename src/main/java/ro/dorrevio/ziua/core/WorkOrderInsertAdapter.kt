/*
 * Writes a WorkOrder as a new work_orders row. bind fills seventeen placeholders in column order,
 * with text fields as text and counts and times as integers, and a constraint violation aborts the
 * insert.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class WorkOrderInsertAdapter() : EntityInsertAdapter<WorkOrder>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `work_orders` (`id`,`client`,`title`,`description`,`location`,`status`,`priority`,`urgency`,`deadline`,`estimatedMinutes`,`spentMinutes`,`nextStep`,`warranty`,`notes`,`createdAt`,`updatedAt`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: WorkOrder) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.client)
    statement.bindText(3, entity.title)
    statement.bindText(4, entity.description)
    statement.bindText(5, entity.location)
    statement.bindText(6, entity.status)
    statement.bindLong(7, entity.priority.toLong())
    statement.bindLong(8, entity.urgency.toLong())
    // deadline is optional and binds SQL NULL when absent.
    val _tmpDeadline: String? = entity.deadline
    if (_tmpDeadline == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpDeadline)
    }
    statement.bindLong(10, entity.estimatedMinutes.toLong())
    statement.bindLong(11, entity.spentMinutes.toLong())
    statement.bindText(12, entity.nextStep)
    // warranty is stored as an integer flag: true binds 1 and false binds 0.
    val _tmp: Int = if (entity.warranty) 1 else 0
    statement.bindLong(13, _tmp.toLong())
    statement.bindText(14, entity.notes)
    statement.bindLong(15, entity.createdAt)
    statement.bindLong(16, entity.updatedAt)
    // version is an Int widened to Long; it is written as given, and nothing here changes it.
    statement.bindLong(17, entity.version.toLong())
  }
}

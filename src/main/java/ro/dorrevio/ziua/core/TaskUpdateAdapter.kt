/*
 * Rewrites a tasks row from a Task matched by its id, binding eleven SET values and then id again
 * as the twelfth for the WHERE clause.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class TaskUpdateAdapter() : EntityDeleteOrUpdateAdapter<Task>() {
  /**
   * Because SET id takes the same value that WHERE id matches, this update never moves a row to a
   * new id, and an unknown id changes zero rows.
   */
  protected override fun createQuery(): String = "UPDATE OR ABORT `tasks` SET `id` = ?,`title` = ?,`workOrderId` = ?,`category` = ?,`person` = ?,`notes` = ?,`activityType` = ?,`estimatedMinutes` = ?,`completedAt` = ?,`createdAt` = ?,`version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Task) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    val _tmpWorkOrderId: String? = entity.workOrderId
    if (_tmpWorkOrderId == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpWorkOrderId)
    }
    statement.bindText(4, entity.category)
    statement.bindText(5, entity.person)
    statement.bindText(6, entity.notes)
    statement.bindText(7, entity.activityType)
    statement.bindLong(8, entity.estimatedMinutes.toLong())
    // A null completedAt binds NULL, so an update can clear that column as well as set it.
    val _tmpCompletedAt: Long? = entity.completedAt
    if (_tmpCompletedAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpCompletedAt)
    }
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.version.toLong())
    statement.bindText(12, entity.id)
  }
}

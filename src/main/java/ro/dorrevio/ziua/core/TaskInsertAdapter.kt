/*
 * Writes a Task as a new tasks row, binding eleven placeholders in column order. workOrderId and
 * completedAt may be null and then go in as SQL NULL.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class TaskInsertAdapter() : EntityInsertAdapter<Task>() {
  /**
   * OR ABORT makes a constraint failure end this insert with an error.
   */
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `tasks` (`id`,`title`,`workOrderId`,`category`,`person`,`notes`,`activityType`,`estimatedMinutes`,`completedAt`,`createdAt`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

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
    // completedAt is a nullable Long: null binds NULL, while any value binds as the same integer
    // unchanged.
    val _tmpCompletedAt: Long? = entity.completedAt
    if (_tmpCompletedAt == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpCompletedAt)
    }
    statement.bindLong(10, entity.createdAt)
    statement.bindLong(11, entity.version.toLong())
  }
}

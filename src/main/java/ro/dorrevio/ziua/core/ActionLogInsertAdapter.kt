/*
 * Writes one ActionLog as a new action_log row, binding its five fields to the query's
 * placeholders in column order. A constraint violation, such as a duplicate key, aborts that
 * insert with an error.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class ActionLogInsertAdapter() : EntityInsertAdapter<ActionLog>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `action_log` (`id`,`requestId`,`action`,`entityId`,`createdAt`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ActionLog) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.requestId)
    statement.bindText(3, entity.action)
    statement.bindText(4, entity.entityId)
    statement.bindLong(5, entity.createdAt)
  }
}

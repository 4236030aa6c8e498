/*
 * Writes one DailyFocus as a new daily_focus row. The date, slot, entity id and type go in as text
 * and createdAt as an integer, in the order the column list names them.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class DailyFocusInsertAdapter() : EntityInsertAdapter<DailyFocus>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `daily_focus` (`date`,`slot`,`entityId`,`entityType`,`createdAt`) VALUES (?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: DailyFocus) {
    statement.bindText(1, entity.date)
    statement.bindText(2, entity.slot)
    statement.bindText(3, entity.entityId)
    statement.bindText(4, entity.entityType)
    statement.bindLong(5, entity.createdAt)
  }
}

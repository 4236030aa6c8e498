/*
 * Writes a ScheduleEntry as a new schedule_entries row, with time as optional text that binds SQL
 * NULL when absent and version widened to an integer. A constraint violation aborts it.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class ScheduleEntryInsertAdapter() : EntityInsertAdapter<ScheduleEntry>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `schedule_entries` (`id`,`taskId`,`date`,`time`,`zoneId`,`version`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ScheduleEntry) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.taskId)
    statement.bindText(3, entity.date)
    val _tmpTime: String? = entity.time
    if (_tmpTime == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpTime)
    }
    statement.bindText(5, entity.zoneId)
    statement.bindLong(6, entity.version.toLong())
  }
}

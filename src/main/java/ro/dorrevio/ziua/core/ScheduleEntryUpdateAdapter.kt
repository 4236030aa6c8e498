/*
 * Rewrites a schedule_entries row from a ScheduleEntry, looked up by id. The six SET values are
 * bound first and placeholder seven repeats id for the WHERE clause, so the id itself never
 * changes.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class ScheduleEntryUpdateAdapter() : EntityDeleteOrUpdateAdapter<ScheduleEntry>() {
  protected override fun createQuery(): String = "UPDATE OR ABORT `schedule_entries` SET `id` = ?,`taskId` = ?,`date` = ?,`time` = ?,`zoneId` = ?,`version` = ? WHERE `id` = ?"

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
    // With no matching id, zero rows change and no error is raised.
    statement.bindText(7, entity.id)
  }
}

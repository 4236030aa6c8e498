/*
 * Overwrites the planning_settings row whose id matches the given PlanningSettings, writing all
 * twelve columns as integers with switches stored as 1 or 0.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class PlanningSettingsUpdateAdapter() : EntityDeleteOrUpdateAdapter<PlanningSettings>() {
  /**
   * No OR clause here, so SQLite's default ABORT applies to constraint failures; an id with no row
   * updates nothing and raises no error.
   */
  protected override fun createQuery(): String = "UPDATE `planning_settings` SET `id` = ?,`startHour` = ?,`endHour` = ?,`breakMinutes` = ?,`notifications` = ?,`leadMinutes` = ?,`quietStart` = ?,`quietEnd` = ?,`activityReminders` = ?,`dailySummary` = ?,`moneyReminders` = ?,`preventionReminder` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: PlanningSettings) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.startHour.toLong())
    statement.bindLong(3, entity.endHour.toLong())
    statement.bindLong(4, entity.breakMinutes.toLong())
    val _tmp: Int = if (entity.notifications) 1 else 0
    statement.bindLong(5, _tmp.toLong())
    statement.bindLong(6, entity.leadMinutes.toLong())
    statement.bindLong(7, entity.quietStart.toLong())
    statement.bindLong(8, entity.quietEnd.toLong())
    val _tmp_1: Int = if (entity.activityReminders) 1 else 0
    statement.bindLong(9, _tmp_1.toLong())
    val _tmp_2: Int = if (entity.dailySummary) 1 else 0
    statement.bindLong(10, _tmp_2.toLong())
    val _tmp_3: Int = if (entity.moneyReminders) 1 else 0
    statement.bindLong(11, _tmp_3.toLong())
    val _tmp_4: Int = if (entity.preventionReminder) 1 else 0
    statement.bindLong(12, _tmp_4.toLong())
    // The thirteenth value is the WHERE id, bound again from the same field, so the row's id stays
    // the same; for example, id 1 sets id = 1 where id = 1.
    statement.bindLong(13, entity.id.toLong())
  }
}

/*
 * Writes a PlanningSettings record as a planning_settings row with an integer id. Every field
 * binds as an integer, so the five switches go in as 1 or 0.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class PlanningSettingsInsertAdapter() : EntityInsertAdapter<PlanningSettings>() {
  /**
   * Plain INSERT has no OR clause, so SQLite's default ABORT handling applies and a constraint
   * violation fails with an error.
   */
  protected override fun createQuery(): String = "INSERT INTO `planning_settings` (`id`,`startHour`,`endHour`,`breakMinutes`,`notifications`,`leadMinutes`,`quietStart`,`quietEnd`,`activityReminders`,`dailySummary`,`moneyReminders`,`preventionReminder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PlanningSettings) {
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.startHour.toLong())
    statement.bindLong(3, entity.endHour.toLong())
    statement.bindLong(4, entity.breakMinutes.toLong())
    // SQLite has no boolean type: notifications = true binds 1, false binds 0, and the same
    // mapping follows for the other four flags.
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
  }
}

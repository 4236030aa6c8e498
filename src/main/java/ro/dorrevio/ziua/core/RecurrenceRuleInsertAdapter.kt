/*
 * Writes a RecurrenceRule as a new recurrence_rules row; bind fills thirteen placeholders in the
 * column order that createQuery lists, and any constraint violation aborts the insert.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class RecurrenceRuleInsertAdapter() : EntityInsertAdapter<RecurrenceRule>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `recurrence_rules` (`id`,`title`,`category`,`person`,`notes`,`activityType`,`workOrderId`,`estimatedMinutes`,`startDate`,`time`,`zoneId`,`intervalWeeks`,`enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: RecurrenceRule) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.category)
    statement.bindText(4, entity.person)
    statement.bindText(5, entity.notes)
    statement.bindText(6, entity.activityType)
    // workOrderId and time are optional: a null value binds SQL NULL, so a rule with no set time
    // is stored without one.
    val _tmpWorkOrderId: String? = entity.workOrderId
    if (_tmpWorkOrderId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpWorkOrderId)
    }
    statement.bindLong(8, entity.estimatedMinutes.toLong())
    statement.bindText(9, entity.startDate)
    val _tmpTime: String? = entity.time
    if (_tmpTime == null) {
      statement.bindNull(10)
    } else {
      statement.bindText(10, _tmpTime)
    }
    statement.bindText(11, entity.zoneId)
    statement.bindLong(12, entity.intervalWeeks.toLong())
    // enabled is stored as an integer flag, 1 for true and 0 for false; intervalWeeks just above
    // is widened from Int to Long.
    val _tmp: Int = if (entity.enabled) 1 else 0
    statement.bindLong(13, _tmp.toLong())
  }
}

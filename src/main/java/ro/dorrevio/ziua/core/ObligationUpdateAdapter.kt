/*
 * Rewrites an existing obligations row from an Obligation, matching it by id; bind fills the
 * fourteen SET values and then the WHERE key, all by position.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

internal class ObligationUpdateAdapter() : EntityDeleteOrUpdateAdapter<Obligation>() {
  /**
   * id is both set and matched from the same value, so the key never changes here, and when no row
   * has that id the statement changes nothing.
   */
  protected override fun createQuery(): String = "UPDATE OR ABORT `obligations` SET `id` = ?,`kind` = ?,`party` = ?,`description` = ?,`amountBani` = ?,`dueDate` = ?,`workOrderId` = ?,`currency` = ?,`priority` = ?,`minimumBani` = ?,`arrangement` = ?,`notes` = ?,`createdAt` = ?,`version` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: Obligation) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.kind)
    statement.bindText(3, entity.party)
    statement.bindText(4, entity.description)
    statement.bindLong(5, entity.amountBani)
    val _tmpDueDate: String? = entity.dueDate
    if (_tmpDueDate == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpDueDate)
    }
    val _tmpWorkOrderId: String? = entity.workOrderId
    if (_tmpWorkOrderId == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpWorkOrderId)
    }
    statement.bindText(8, entity.currency)
    statement.bindLong(9, entity.priority.toLong())
    statement.bindLong(10, entity.minimumBani)
    statement.bindText(11, entity.arrangement)
    statement.bindText(12, entity.notes)
    statement.bindLong(13, entity.createdAt)
    statement.bindLong(14, entity.version.toLong())
    // Placeholder 15 feeds the WHERE clause; an unbound parameter is NULL in SQLite, and id = NULL
    // matches no row.
    statement.bindText(15, entity.id)
  }
}

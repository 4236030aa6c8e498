/*
 * Turns an Obligation into a new obligations row: createQuery supplies the INSERT text and bind
 * fills its fourteen placeholders from the entity, by position.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class ObligationInsertAdapter() : EntityInsertAdapter<Obligation>() {
  /**
   * OR ABORT makes a constraint violation, such as a repeated key, fail this statement with an
   * error and undo its change, while leaving earlier work in the transaction intact.
   */
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `obligations` (`id`,`kind`,`party`,`description`,`amountBani`,`dueDate`,`workOrderId`,`currency`,`priority`,`minimumBani`,`arrangement`,`notes`,`createdAt`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Obligation) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.kind)
    statement.bindText(3, entity.party)
    statement.bindText(4, entity.description)
    statement.bindLong(5, entity.amountBani)
    // dueDate and workOrderId may be null, and each is stored as SQL NULL rather than text when
    // absent.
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
  }
}

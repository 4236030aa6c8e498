/*
 * Writes one MoneyEntry as a new money_entries row, with amountBani and createdAt bound as
 * integers and the rest as text. Any constraint violation aborts the statement with an error
 * instead of replacing a row.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

internal class MoneyEntryInsertAdapter() : EntityInsertAdapter<MoneyEntry>() {
  protected override fun createQuery(): String = "INSERT OR ABORT INTO `money_entries` (`id`,`obligationId`,`amountBani`,`date`,`requestId`,`createdAt`) VALUES (?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: MoneyEntry) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.obligationId)
    statement.bindLong(3, entity.amountBani)
    statement.bindText(4, entity.date)
    statement.bindText(5, entity.requestId)
    statement.bindLong(6, entity.createdAt)
  }
}

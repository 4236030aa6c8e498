/*
 * Binds a RecurrenceOccurrence's rule id, original date and task id to a Room insert into
 * recurrence_occurrences.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class RecurrenceOccurrenceInsertAdapter : EntityInsertAdapter<RecurrenceOccurrence>() {
	/**
	 * OR ABORT makes a repeated ruleId and originalDate pair, or a taskId already used, fail the
	 * insert.
	 */
	protected override fun createQuery(): String =
		"INSERT OR ABORT INTO `recurrence_occurrences` (`ruleId`,`originalDate`,`taskId`) VALUES (?,?,?)"

	protected override fun bind(statement: SQLiteStatement, entity: RecurrenceOccurrence) {
		statement.bindText(1, entity.ruleId)
		statement.bindText(2, entity.originalDate)
		statement.bindText(3, entity.taskId)
	}
}

/*
 * Binds a NotificationDelivery's key and deliveredAt timestamp to a Room insert into the
 * notification_deliveries table.
 */
package ro.dorrevio.ziua.core

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

public class NotificationDeliveryInsertAdapter : EntityInsertAdapter<NotificationDelivery>() {
	/**
	 * A row whose key is already stored is skipped without error, because key is the table's
	 * primary key.
	 */
	protected override fun createQuery(): String =
		"INSERT OR IGNORE INTO `notification_deliveries` (`key`,`deliveredAt`) VALUES (?,?)"

	protected override fun bind(statement: SQLiteStatement, entity: NotificationDelivery) {
		statement.bindText(1, entity.key)
		statement.bindLong(2, entity.deliveredAt)
	}
}

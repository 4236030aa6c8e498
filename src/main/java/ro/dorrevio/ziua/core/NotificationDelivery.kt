/*
 * Records, by key, the time a notification was delivered.
 */
package ro.dorrevio.ziua.core

data class NotificationDelivery(
    val key: String,
    val deliveredAt: Long
)

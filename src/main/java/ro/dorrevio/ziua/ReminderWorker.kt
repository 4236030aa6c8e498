/*
 * Runs one reminder pass: it regenerates the plan, queues a widget update, reads a snapshot and
 * derives reminder events from it. Each event due later gets its own delayed one-shot run of this
 * worker. Each event already due is delivered as a notification inside a database transaction,
 * which first records the delivery. A recorded delivery that is already present stops a second
 * notification for the same key. Any failure other than cancellation asks WorkManager to retry the
 * whole pass.
 */
package ro.dorrevio.ziua

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ro.dorrevio.ziua.core.NotificationDelivery
import ro.dorrevio.ziua.core.ReminderRules
import ro.dorrevio.ziua.widget.WidgetUpdates

class ReminderWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {
    /**
     * The body runs on the IO dispatcher because it does database and planning work, and the
     * returned Result comes from whichever branch finishes the block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val app = applicationContext as ZiuaApplication
        try {
            app.planning.generate()
            WidgetUpdates.enqueue(app)
            val snapshot = app.planning.snapshot()
            val now = LocalDateTime.now()
            val events = ReminderRules.events(snapshot, now)
            val dao = app.database.dao()
            // The cutoff is 30 days back, so 30 × 86,400,000 = 2,592,000,000 ms before the current
            // time; delivery records older than that are pruned.
            dao.pruneDeliveries(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30))
            // The work name comes from the event key and uses KEEP, so a later pass does not reset
            // a pending run's delay; an event due at 10:30, seen at 10:00, gets a delay of
            // 1,800,000 ms.
            events.filter { it.due.isAfter(now) }.forEach { event ->
                val delay = Duration.between(now, event.due).toMillis().coerceAtLeast(0)
                WorkManager.getInstance(app).enqueueUniqueWork(
                    "reminder:${event.key}",
                    ExistingWorkPolicy.KEEP,
                    OneTimeWorkRequestBuilder<ReminderWorker>().setInitialDelay(delay, TimeUnit.MILLISECONDS).build()
                )
            }
            // Future runs are already queued at this point, so having no permission or being in a
            // quiet hour only skips delivery, and the pass still counts as a success.
            if (!Reminders.permitted(app) || ReminderRules.quiet(snapshot.settings, now.hour)) return@withContext Result.success()
            // This picks events due now or earlier, which is the complement of the future filter
            // above.
            events.filter { !it.due.isAfter(now) }.forEach { event ->
                app.database.withTransaction {
                    // Re-check the event inside the transaction before delivering it.
                    val latestNow = LocalDateTime.now()
                    // The event is derived again from a fresh snapshot and clock, so an event that
                    // was removed or is no longer due in the meantime is skipped.
                    val latest = app.planning.snapshot()
                    val currentEvent = ReminderRules.events(latest, latestNow)
                        .firstOrNull { it.key == event.key && !it.due.isAfter(latestNow) }
                        ?: return@withTransaction
                    if (!Reminders.permitted(app) || ReminderRules.quiet(latest.settings, latestNow.hour)) return@withTransaction
                    // The delivery is recorded before the notification is posted, and a -1 result
                    // skips the event, so a key already in the table is never notified twice.
                    if (
                        dao.insertDelivery(
                            NotificationDelivery(event.key, System.currentTimeMillis())
                        ) == -1L
                    ) return@withTransaction
                    try {
                        val open = Intent(app, MainActivity::class.java).putExtra("open_today", true)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one
                        // PendingIntent, whose extras are replaced each time.
                        val intent = PendingIntent.getActivity(app, 0,
                            open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                        // This stripped-down version replaces the full one on a secure lock
                        // screen, because the main notification is VISIBILITY_PRIVATE.
                        val public = NotificationCompat.Builder(app, Reminders.CHANNEL)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle("Ziua schimbării")
                            .setContentText("Ai un memento în aplicație.")
                            .build()
                        val notification = NotificationCompat.Builder(app, Reminders.CHANNEL)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setContentTitle(currentEvent.title)
                            .setContentText(currentEvent.text)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(currentEvent.text))
                            .setContentIntent(intent).setAutoCancel(true).setOnlyAlertOnce(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                            .setPublicVersion(public)
                            .build()
                        // The ID comes from the key's hash, so the same key replaces its earlier
                        // notification, while two different keys with equal hashes would overwrite
                        // each other.
                        NotificationManagerCompat.from(app).notify(event.key.hashCode(), notification)
                    } catch (e: SecurityException) {
                        // A revoked permission must not leave the reminder marked as delivered.
                        dao.removeDelivery(event.key)
                    }
                }
            }
            Result.success()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that WorkManager sees the stop, and it is not turned
            // into a retry.
            throw e
        } catch (e: Exception) {
            Result.retry()
        }
    }
}

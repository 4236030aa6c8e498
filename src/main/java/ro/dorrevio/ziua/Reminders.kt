/*
 * Sets up reminder delivery for the app. It creates the notification channel, schedules a periodic
 * maintenance run of ReminderWorker, and starts an immediate one-shot run. It also exposes the
 * check that decides whether notifications may be shown.
 */
package ro.dorrevio.ziua

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object Reminders {
    /**
     * This channel ID is shared by channel creation, the worker's notification builders and the
     * permission check.
     */
    const val CHANNEL = "organization"

    fun initialize(context: Context) {
        // Creating a channel that already exists updates its name and description but keeps the
        // importance the user set, so this is safe to repeat.
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(CHANNEL, "Program și organizare", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "Activități apropiate și rezumate utile" }
        )
        // KEEP leaves an existing periodic schedule in place, and 15 minutes is WorkManager's
        // minimum periodic interval.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "organization-maintenance", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ReminderWorker>(15, TimeUnit.MINUTES).build()
        )
        refresh(context)
    }

    fun refresh(context: Context) {
        // REPLACE drops any pending refresh run in favour of this one.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "organization-refresh", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<ReminderWorker>().build()
        )
    }

    /**
     * All three conditions must hold: the runtime permission on API 33 or higher, notifications
     * enabled for the app, and a channel that is not IMPORTANCE_NONE. A channel that does not
     * exist yields null, which passes the last test.
     */
    fun permitted(context: Context): Boolean =
        (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED) &&
            NotificationManagerCompat.from(context).areNotificationsEnabled() &&
            (context.getSystemService(NotificationManager::class.java).getNotificationChannel(CHANNEL)?.importance != NotificationManager.IMPORTANCE_NONE)
}

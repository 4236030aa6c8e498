/*
 * Checks task reminders end to end by running ReminderWorker directly against the app's real
 * repository and settings, then reading Robolectric's NotificationManager shadow. Each test saves
 * settings with only task reminders on and a two-hour quiet window placed relative to the current
 * hour, schedules a task ten minutes ahead and runs the worker. Repeated runs show that a
 * delivered reminder is not posted again, while one held back by quiet hours or a missing
 * permission is posted on a later run.
 */
package ro.dorrevio.ziua

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker.Result
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ro.dorrevio.ziua.core.PlanningSettings
import ro.dorrevio.ziua.core.Task

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Lists the notifications currently posted; after cancelAll it is empty again.
     */
    private val posted get() = shadowOf(manager).allNotifications

    /** Task reminders only; quiet for two hours from [quietFrom] (the hour may turn during a test). */
    private suspend fun notifyWithQuietFrom(quietFrom: Int) = app.planning.saveSettings(PlanningSettings(
        notifications = true, quietStart = quietFrom % 24, quietEnd = (quietFrom + 2) % 24,
        dailySummary = false, moneyReminders = false, preventionReminder = false,
    ))

    /** A task typed in to start in 10 minutes, within the 30-minute lead. */
    private suspend fun taskSoon(): LocalDateTime {
        // Seconds and nanos are zeroed so that LocalTime.toString gives HH:mm, the form the
        // notification title is compared against.
        val start = LocalDateTime.now().plusMinutes(10).withSecond(0).withNano(0)
        app.repository.scheduleTask(Task(title = "Montaj ușă", estimatedMinutes = 45), start.toLocalDate().toString(), start.toLocalTime().toString())
        return start
    }

    /**
     * Calls doWork directly, without going through WorkManager's scheduling.
     */
    private suspend fun runWorker() = TestListenableWorkerBuilder<ReminderWorker>(app).build().doWork()

    @Test fun remindsOnceAndOpensToday() = runBlocking {
        // Scheduled by ZiuaApplication.onCreate (WorkManager outlives the Application between tests).
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("organization-maintenance").get().isNotEmpty())
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Quiet from two hours ahead, so the current moment is outside the window.
        notifyWithQuietFrom(LocalTime.now().hour + 2)
        val start = taskSoon()
        assertEquals(Result.success(), runWorker())
        val reminder = posted.single()
        assertEquals("La ${start.toLocalTime()}: Montaj ușă", reminder.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("45 min · Muncă", reminder.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(Reminders.CHANNEL, reminder.channelId)
        assertEquals(R.drawable.ic_notification, reminder.smallIcon.resId)
        val opens = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertTrue(opens.getBooleanExtra("open_today", false))
        // Delivered once: dismissed, it does not come back on the next run.
        manager.cancelAll()
        assertEquals(Result.success(), runWorker())
        assertTrue(posted.isEmpty())
    }

    @Test fun quietHoursAndMissingPermissionHoldTheReminderBack() = runBlocking {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        // Quiet from the current hour, so now is inside the window and nothing is posted.
        notifyWithQuietFrom(LocalTime.now().hour)
        taskSoon()
        runWorker()
        assertTrue(posted.isEmpty())
        // Outside quiet hours, but without the permission: still nothing is posted.
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
        notifyWithQuietFrom(LocalTime.now().hour + 2)
        runWorker()
        assertTrue(posted.isEmpty())
        // Held back, not spent: once allowed, it is delivered.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        runWorker()
        assertEquals(1, posted.size)
    }
}

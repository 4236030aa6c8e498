/*
 * Robolectric tests for the home-screen TodayWidget. Each test binds a widget id to
 * TodayWidgetReceiver through the shadow AppWidgetManager and broadcasts an update. It then polls
 * the rendered view tree for its TextView texts while advancing the main looper. Tests seed the
 * repository and today's plan, rewrite the Glance preferences, or break the database, and then
 * check the order of the texts shown. They also decode, through WidgetNavigation, the intents that
 * tapping labelled views starts. Nothing can be read or tapped until waitFor has seen the widget
 * drawn, because the update broadcast and the Glance composition only advance when the looper is
 * idled.
 */
package ro.dorrevio.ziua

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.Preferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ro.dorrevio.ziua.core.Task
import ro.dorrevio.ziua.core.focusSlots
import ro.dorrevio.ziua.widget.TodayWidget
import ro.dorrevio.ziua.widget.TodayWidgetReceiver
import ro.dorrevio.ziua.widget.WidgetDestination
import ro.dorrevio.ziua.widget.WidgetNavigation
import ro.dorrevio.ziua.widget.widgetRefreshTime

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    /**
     * Typed as ZiuaApplication so the tests can reach its repository, planning and database
     * directly.
     */
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    /**
     * A getter, so every use looks up the shadow of the current AppWidgetManager again.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The same pattern in the ro-RO locale, used to match the date line the widget shows.
     */
    private val day = DateTimeFormatter.ofPattern("EEE, d MMM", Locale.forLanguageTag("ro-RO"))

    // WorkManager outlives the Application between tests; Glance runs its sessions on it.
    @Before fun workManager() = WorkManagerTestInitHelper.initializeTestWorkManager(app)
    /**
     * Cancels every work request the test left behind, Glance's session work included.
     */
    @After fun stopSessions() { WorkManager.getInstance(app).cancelAllWork() }

    /** Places a TodayWidget as a launcher does: bound to the receiver, which gets the update broadcast. */
    private fun place(id: Int): Int {
        val receiver = ComponentName(app, TodayWidgetReceiver::class.java)
        // Registers the id as bound to the receiver, so that getViewFor(id) later returns what the
        // widget rendered for it.
        widgets.addBoundWidget(id, AppWidgetProviderInfo().apply { provider = receiver })
        // Explicit broadcast to the receiver for this one id; it is not handled before the main
        // looper is idled, which is why callers poll with waitFor.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(receiver)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    /**
     * Pre-order walk: the view first, then each child's subtree in child order; null gives an
     * empty list. Text order therefore follows layout order, which the index-based assertions rely
     * on.
     */
    private fun views(v: View?): List<View> =
        listOfNotNull(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Non-TextView views are dropped, so indices into this list count only text views.
     */
    private fun texts(id: Int) = views(widgets.getViewFor(id)).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Glance composes on the main looper: run it, with its clock moving, until [done]. */
    private fun waitFor(id: Int, done: (List<String>) -> Boolean) {
        // At most 400 rounds of 50 ms looper time plus 10 ms real sleep: about 20 s simulated and
        // at least 4 s real before giving up. The sleep lets work on other threads progress.
        repeat(400) {
            if (done(texts(id))) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10)
        }
        // The failure message carries the last texts seen, to show how far rendering got.
        fail("Widget shows ${texts(id)}")
    }

    /** Taps the view labelled [label] (text or content description); gives the activity started. */
    private fun tap(id: Int, label: String): Intent? {
        // The first view whose text or content description equals the label; it throws if none
        // matches.
        var view = views(widgets.getViewFor(id)).first { (it as? TextView)?.text?.toString() == label || it.contentDescription == label }
        // The label itself may not carry the listener, so the loop climbs to the nearest ancestor
        // that does. If none does, the cast eventually fails.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null when the click started no activity, as the refresh test expects.
        return shadowOf(app).nextStartedActivity
    }

    @Test fun showsTodayFromTheDatabaseAndOpensTheApp() = runBlocking {
        // Seconds and nanos are zeroed so LocalTime.toString gives HH:mm. For example, 09:41:27
        // becomes 09:41, and the first task's start shows as 10:41.
        val now = LocalDateTime.now().withSecond(0).withNano(0)
        listOf("Montaj ușă" to "Muncă", "Reparat robinet" to "Muncă", "Plimbare cu Ana" to "Familie")
            .forEachIndexed { i, (title, category) ->
                val task = Task(title = title, category = category)
                // Tasks start 1, 2 and 3 hours ahead, so the first one is the next to come.
                val start = now.plusHours(i + 1L)
                app.repository.scheduleTask(task, start.toLocalDate().toString(), start.toLocalTime().toString())
                // Task i fills focus slot i of today's plan as a TASK reference.
                app.planning.setReference(LocalDate.now().toString(), focusSlots[i], "TASK", task.id)
            }
        val id = place(1)
        // Waits for the third slot's line, the last of the three to be drawn.
        waitFor(id) { "Plimbare cu Ana · Familie" in it }
        val shown = texts(id)
        // The title and date, then each slot label followed by its "title · category" line.
        assertEquals(listOf("ZIUA SCHIMBĂRII", LocalDate.now().format(day), "FAC", "Montaj ușă · Task-uri",
            "REPAR", "Reparat robinet · Task-uri", "TRĂIESC", "Plimbare cu Ana · Familie"), shown.take(8))
        assertTrue(shown[8], shown[8].startsWith("Următorul · ") && shown[8].endsWith("${now.plusHours(1).toLocalTime()}"))
        assertEquals("Montaj ușă", shown[9])
        val buttons = mapOf("Adaugă activitate" to WidgetDestination.ADD, "Alege activitatea de finalizat" to WidgetDestination.COMPLETE,
            "Dictează o comandă pentru Asistent" to WidgetDestination.ASSISTANT)
        // The buttons are found by content description; each opens MainActivity carrying its
        // destination.
        buttons.forEach { (label, destination) ->
            val started = tap(id, label)!!
            assertEquals(MainActivity::class.java.name, started.component?.className)
            assertEquals(destination, WidgetNavigation.destination(started))
        }
        // Tapping a slot's label opens the app on that slot.
        focusSlots.forEach { slot ->
            val started = tap(id, slot)!!
            assertEquals(MainActivity::class.java.name, started.component?.className)
            assertEquals(slot, WidgetNavigation.focusSlot(started))
        }
    }

    @Test fun refreshButtonStoresTheTimeAndRedraws() = runBlocking {
        val id = place(2)
        waitFor(id) { it.isNotEmpty() }
        // Maps the AppWidget id to the GlanceId that Glance state is keyed by.
        val glanceId = GlanceAppWidgetManager(app).getGlanceIdBy(id)
        val yesterday = LocalDate.now().minusDays(1)
        // Stores yesterday at noon, system zone, as epoch milliseconds.
        updateAppWidgetState(app, glanceId) {
            it[widgetRefreshTime] = yesterday.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        }
        TodayWidget().update(app, glanceId)
        // The date line follows the stored refresh time, so yesterday's date appears after the
        // redraw.
        waitFor(id) { yesterday.format(day) in it }
        // Taken before the tap, so a time stored by the refresh cannot be earlier.
        val before = System.currentTimeMillis()
        // Refresh starts no activity.
        assertNull(tap(id, "Actualizează widget-ul"))
        waitFor(id) { LocalDate.now().format(day) in it }
        // The refresh time read back from the same Glance preferences store.
        val stored = getAppWidgetState<Preferences>(app, PreferencesGlanceStateDefinition, glanceId)[widgetRefreshTime]!!
        assertTrue(stored >= before)
    }

    @Test fun withoutDataShowsTheTitle() {
        // A database left by a newer version of the app cannot be opened: the snapshot fails.
        app.database.openHelper.writableDatabase.version = 99
        // Closing drops the open connection, so the widget's next open reads the altered version.
        app.database.close()
        val id = place(3)
        waitFor(id) { "Deschide aplicația pentru actualizare." in it }
        // Exactly these two texts: nothing from the snapshot is drawn.
        assertEquals(listOf("Ziua schimbării", "Deschide aplicația pentru actualizare."), texts(id))
        // Tapping the title opens the app on TODAY.
        assertEquals(WidgetDestination.TODAY, WidgetNavigation.destination(tap(id, "Ziua schimbării")!!))
    }
}

/*
 * Drives the Today tab and its dialogs through MainActivity, launched plainly or with the intents
 * used by widgets and reminders, then checks the result in the database. Taps go by visible text,
 * and each step waits with a ten-second limit, either for a node or for a DAO condition polled
 * inside waitUntil. inDialog limits a match to text inside a dialog, and clickInTab first scrolls
 * the tab's scrollable container to the text. The tall h1200dp screen lets more of the tab compose
 * at once.
 */
package ro.dorrevio.ziua

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ro.dorrevio.ziua.core.Task
import ro.dorrevio.ziua.widget.WidgetDestination
import ro.dorrevio.ziua.widget.WidgetNavigation

/** Tab Azi and its dialogs, driven through MainActivity as the launcher and the widget start it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class TodayScreenTest {
    @get:Rule(order = 0) val fresh = FreshApplicationRule()
    /**
     * An empty compose rule, because each test launches its own activity with its own intent.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    private val dao = app.database.dao()
    /**
     * Real today, because the screen works from the current clock.
     */
    private val today = LocalDate.now().toString()


    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = ActivityScenario.launch<MainActivity>(intent)
    /**
     * Each task is stored untimed for today before the activity starts, so it is there on the
     * first screen.
     */
    private fun task(title: String) = Task(title = title, estimatedMinutes = 30).also { runBlocking { app.repository.scheduleTask(it, today, null) } }
    /**
     * The DAO reads suspend, so they run blocking inside the polling check.
     */
    private fun until(check: suspend () -> Boolean) = compose.waitUntil(10_000) { runBlocking { check() } }
    private fun shows(matcher: SemanticsMatcher) = compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    private fun inDialog(text: String) = hasText(text) and hasAnyAncestor(isDialog())
    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun clickInTab(text: String) {
        // Uses the first node that can scroll to a child, expected to be the tab's list, so items
        // below the visible area can be reached.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    @Test fun addsTaskAfterRepositoryRefusesEmptyTitle() {
        launch()
        clickInTab("Adaugă activitate")
        click("Salvează")
        // Saving with an empty title shows the repository's refusal as a dialog, which must be
        // dismissed before typing.
        shows(hasText("Completează activitatea."))
        click("Am înțeles")
        compose.onNodeWithText("Activitate").performTextInput("Sună la bancă")
        click("Salvează")
        // The new title appears outside any dialog, meaning the form closed and the list shows it.
        shows(hasText("Sună la bancă") and !hasAnyAncestor(isDialog()))
        until { dao.allTasks().singleOrNull()?.schedules?.single()?.date == today }
    }

    @Test fun focusPickedFromWidgetCreatedForSlotAndCleared() {
        val picked = task("Cumpărături")
        // The widget intent for FAC opens a picker that lists today's open tasks.
        launch(WidgetNavigation.focusIntent(app, "FAC"))
        shows(inDialog("Cumpărături"))
        compose.onNode(inDialog("Cumpărături")).performClick()
        until { dao.allFocus().any { it.date == today && it.slot == "FAC" && it.entityId == picked.id } }

        clickInTab("TRĂIESC")
        // Creating a new activity from the TRĂIESC slot also sets it as that slot's focus.
        compose.onNodeWithText("Activitate nouă").performClick()
        compose.onNodeWithText("Activitate").performTextInput("Plimbare")
        click("Salvează")
        until { dao.allFocus().any { it.slot == "TRĂIESC" && dao.task(it.entityId)?.title == "Plimbare" } }

        clickInTab("FAC")
        compose.onNodeWithText("Golește").performClick()
        // Clearing FAC leaves only the TRĂIESC row.
        until { dao.allFocus().map { it.slot } == listOf("TRĂIESC") }
    }

    @Test fun overviewShowsRunningStepAndConflictThenEditsAndCompletes() {
        val now = LocalDateTime.now().withSecond(0).withNano(0)
        fun timed(title: String, start: LocalDateTime, minutes: Int) = Task(title = title, estimatedMinutes = minutes)
            .also { runBlocking { app.repository.scheduleTask(it, start.toLocalDate().toString(), start.toLocalTime().toString()) } }
        // Started 10 minutes ago for 60 minutes, so it runs until now + 50, as the next line
        // expects.
        val running = timed("Montaj", now.minusMinutes(10), 60)
        val overlapping = timed("Telefon", now.minusMinutes(5), 30)
        launch()
        shows(hasText("În program acum · până la ${now.plusMinutes(50).toLocalTime()}"))
        shows(hasText("⚠ Se suprapun: Montaj și Telefon"))
        // The tasks are in time order: the second Modifică is Telefon's; without a time it no longer overlaps.
        compose.onAllNodesWithText("Modifică")[1].performClick()
        // Clearing the time field leaves the task untimed.
        compose.onNodeWithText("Ora (HH:mm, opțional)").performTextReplacement("")
        click("Salvează")
        until { dao.schedule(overlapping.id)?.time == null }
        // Once Telefon has no time, the warning disappears.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("⚠", substring = true)).fetchSemanticsNodes().isEmpty() }
        // Index 0 is expected to be Montaj's button, as the next line checks.
        compose.onAllNodesWithText("Finalizează")[0].performClick()
        until { dao.task(running.id)?.completedAt != null }
    }

    @Test fun widgetAndReminderLaunchesLandWhereAsked() {
        // use closes the scenario before the same activity is built again below.
        launch(WidgetNavigation.intent(app, WidgetDestination.ASSISTANT)).use { shows(inDialog("Dictare vocală")) }
        // Each widget tap opens its form once, also after a rotation.
        val add = WidgetNavigation.intent(app, WidgetDestination.ADD)
        // Built with Robolectric so that recreate and newIntent can be driven directly.
        val widget = Robolectric.buildActivity(MainActivity::class.java, add).setup()
        shows(inDialog("Activitate nouă"))
        click("Renunță")
        widget.recreate()
        compose.waitForIdle()
        // After a dismissal and a recreate, the form does not reopen.
        assertEquals(0, compose.onAllNodes(inDialog("Activitate nouă")).fetchSemanticsNodes().size)
        widget.newIntent(add)
        // A new tap, delivered as a new intent, opens it again.
        shows(inDialog("Activitate nouă"))
        widget.pause().stop().destroy()
        // A reminder's request is handled once: a rotation keeps the chosen tab, a later tap brings Today back.
        val reminder = Intent(app, MainActivity::class.java).putExtra("open_today", true)
        val main = Robolectric.buildActivity(MainActivity::class.java, reminder).setup()
        // The user leaves Today for the Muncă tab.
        click("Muncă")
        shows(hasText("Lucrare nouă"))
        main.recreate()
        compose.waitForIdle()
        // The rotation keeps the Muncă tab.
        shows(hasText("Lucrare nouă"))
        main.newIntent(reminder)
        // A new reminder intent brings the Today tab back.
        shows(hasText("Prioritățile zilei"))
    }

    @Test fun plansWeekAndApplies() {
        val open = task("Curățenie")
        launch()
        shows(hasText("Curățenie"))
        clickInTab("Planifică săptămâna")
        clickInTab("Aplică planul")
        // Applying the plan gives the untimed task a time.
        until { dao.schedule(open.id)?.time != null }
    }

    @Test fun savesSettingsAskingForNotificationPermission() {
        val scenario = launch()
        clickInTab("Setări de planificare")
        compose.onNodeWithText("Începutul zilei (ora)").performTextReplacement("7")
        compose.onNodeWithText("Rezumatul zilei").performScrollTo().performClick()
        compose.onNodeWithText("Notificări").performScrollTo().performClick()
        // The first tap, before the permission is granted, asks for POST_NOTIFICATIONS.
        scenario.onActivity { assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions.toList()) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // After granting, this second tap is the one expected to leave notifications on.
        click("Notificări")
        click("Salvează")
        until { dao.settings()?.let { it.startHour == 7 && !it.dailySummary && it.notifications } == true }
    }

    @Test fun completesFromWidgetChoice() {
        val open = task("Factura")
        launch(WidgetNavigation.intent(app, WidgetDestination.COMPLETE))
        shows(inDialog("Factura"))
        compose.onNode(inDialog("Factura")).performClick()
        until { dao.task(open.id)?.completedAt != null }
        // After the tap, the picker titled "Ce ai terminat?" closes.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Ce ai terminat?")).fetchSemanticsNodes().isEmpty() }
    }
}

package ro.dorrevio.ziua

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ro.dorrevio.ziua.core.Task
import ro.dorrevio.ziua.stub.AssistantStub

/** The Asistent tab of the running app against the stand-in server (stubs/) over HTTPS on localhost. */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    @get:Rule(order = 0) val fresh = FreshApplicationRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val app get() = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    private val stub = AssistantStub("cod-bun")
    private val today = LocalDate.now().toString()

    @After fun stop() = stub.close()

    private fun connect(token: String) {
        rule.onNodeWithText("Asistent").performClick()
        rule.onNodeWithText("Adresa serverului (https://…)").performTextInput(stub.endpoint)
        rule.onNodeWithText("Cod de acces").performTextInput(token)
        rule.onNodeWithText("Conectează").performClick()
    }

    private fun send(text: String) {
        rule.onNodeWithText("Mesaj pentru Asistent").performTextInput(text)
        rule.onNodeWithContentDescription("Trimite").performClick()
    }

    private fun waitFor(matcher: SemanticsMatcher) = rule.waitUntil(15_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun waitFor(text: String) = waitFor(hasText(text, substring = true))

    private fun create(title: String) = "create_task {\"title\": \"$title\", \"category\": \"Familie\", \"person\": null, " +
        "\"work_order_id\": null, \"estimated_minutes\": 30, \"date\": \"$today\", \"time\": \"18:00\"}"

    private fun tasks() = runBlocking { app.planning.snapshot() }.tasks

    @Test fun readsTodayAndConfirmsAProposal() {
        runBlocking { app.repository.scheduleTask(Task(title = "Revizie centrală"), today, "09:00") }
        connect("cod-bun")
        send("get_today_plan {}")
        waitFor("Activități: Revizie centrală")
        assertEquals("", ViewModelProvider(rule.activity)[AssistantViewModel::class.java].draft.value)

        send(create("Cumpără flori"))
        // The pending proposal is brought into view with its preview; its buttons wait for the turn to end.
        waitFor(hasText("Confirmă") and isEnabled())
        rule.onNodeWithText("Adaugă: Cumpără flori\nFamilie · \n$today 18:00 (${ZoneId.systemDefault().id}) · 30 min").assertIsDisplayed()
        rule.onNodeWithText("Confirmă").performClick()
        waitFor("Confirmat și salvat")
        val task = tasks().single { it.task.title == "Cumpără flori" }
        assertEquals(listOf(today to "18:00"), task.schedules.map { it.date to it.time })
    }

    @Test fun cancelledProposalSavesNothing() {
        connect("cod-bun")
        send(create("Tuns iarba"))
        waitFor(hasText("Anulează") and isEnabled())
        rule.onNodeWithText("Anulează").performClick()
        waitFor("Propunere anulată")
        assertEquals(emptyList<Any>(), tasks())
    }

    @Test fun wrongTokenShowsTheTransportMessage() {
        connect("cod-gresit")
        send("salut")
        waitFor("Codul de acces nu este acceptat. Verifică conexiunea AI.")
    }

    @Test fun dictationFillsTheDraftAndABlankDraftSendsNothing() {
        connect("cod-bun")
        val assistant = ViewModelProvider(rule.activity)[AssistantViewModel::class.java]
        assistant.send("  ") { error("sent") }
        assertFalse(assistant.busy.value)

        rule.onNodeWithContentDescription("Dictează").performClick()
        rule.onNodeWithText("Vorbește").performClick()
        rule.waitForIdle()
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        activity.receiveResult(request, Activity.RESULT_OK, Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Ce am de făcut azi?")))
        rule.onNodeWithText("Folosește textul").performClick()
        rule.waitForIdle()
        assertEquals("Ce am de făcut azi?", assistant.draft.value)
        assertEquals(emptyList<Any>(), runBlocking { app.database.assistantDao().recent() })
    }
}

/*
 * Compose UI tests that drive MainActivity on a fresh application. Fields are found by label,
 * scrolled into view and filled, and then forms are saved. The resulting list rows are located by
 * the texts they must all hold, scrolling the screen's single lazy list until such a row exists.
 * Some tests seed data straight through the activity's MainViewModel and then check how the UI
 * shows it. Warning dialogs are checked by message and dismissed before the test continues.
 */
package ro.dorrevio.ziua

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.dorrevio.ziua.core.WorkOrder
import ro.dorrevio.ziua.core.moneyLabel

/** Tabs Muncă, Bani and Viață with their editors, driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class WorkMoneyLifeTest {
    /**
     * Order 0 makes this rule the outer one, so it is applied before the activity is launched.
     */
    @get:Rule(order = 0) val fresh = FreshApplicationRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val today = LocalDate.now().toString()

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * waitUntil throws after 10 s if the text never appears.
     */
    private fun shows(text: String) = rule.waitUntil(10_000) { count(text) > 0 }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Scrolls first so that fields below the fold can be edited; the replacement overwrites the
     * whole field instead of appending.
     */
    private fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    /**
     * Waits for the message, then dismisses its dialog.
     */
    private fun warns(message: String) { shows(message); click("Am înțeles") }

    /** Waits until the tab's list holds one row with all these texts, and scrolls to it. */
    private fun row(vararg texts: String): SemanticsMatcher {
        // One node must satisfy every hasText. With the default exact match, "Centrală" does not
        // match "Centrală nouă".
        val matcher = texts.map(::hasText).reduce(SemanticsMatcher::and)
        // performScrollToNode throws while no item matches; runCatching turns that into a retry.
        // It needs exactly one node with a scroll-to-index action on screen.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }.isSuccess }
        return matcher
    }

    /** Data put in through the app's MainViewModel, as its forms do. */
    private fun model(action: MainViewModel.() -> Unit) {
        // The same ViewModel instance the activity holds in its ViewModelStore.
        val model = ViewModelProvider(rule.activity)[MainViewModel::class.java]
        // Acts only after Compose is idle and the model's busy flag is false.
        rule.waitUntil(10_000) { rule.waitForIdle(); !model.busy.value }
        // The action runs on the UI thread.
        rule.runOnUiThread { model.action() }
    }

    @Test fun workOrderSavedAndEdited() {
        click("Muncă"); click("Lucrare nouă")
        type("Client", "Ion Pop"); type("Denumire", "Centrală"); type("Urgență (1–10)", "8")
        click("Salvează")
        rule.onNode(row("Centrală", "Ion Pop · Neînceput", "Prioritate 2 · Urgență 8")).performClick()
        type("Denumire", "Centrală nouă"); type("Termen (AAAA-LL-ZZ)", "2030-01-15")
        // The state field is opened by tapping its current value; the next click picks the option.
        rule.onNodeWithText("Stare: Neînceput").performScrollTo().performClick()
        click("În lucru"); click("Salvează")
        row("Centrală nouă", "Ion Pop · În lucru", "Prioritate 2 · Urgență 8 · Termen 2030-01-15")
        // The old exact title is gone, not just joined by the new one.
        rule.onNodeWithText("Centrală").assertDoesNotExist()
    }

    @Test fun taskScheduledFromWork() {
        val work = WorkOrder(client = "Ana Dobre", title = "Boiler")
        model { saveWork(work) {} }
        click("Muncă")
        val card = row("Boiler", "Ana Dobre · Neînceput")
        // The "Programează" button whose parent also contains the work order's row.
        rule.onNode(hasText("Programează") and hasParent(hasAnyChild(card))).performClick()
        type("Activitate", "Montaj boiler"); type("Ora (HH:mm, opțional)", "10:00"); click("Salvează")
        // Scheduling a task moves the work order to Programat.
        row("Boiler", "Ana Dobre · Programat")
    }

    @Test fun incomeAddedFromWork() {
        val work = WorkOrder(client = "Vlad Ene", title = "Acoperiș")
        model { saveWork(work) {} }
        click("Muncă")
        rule.onNode(hasText("De încasat") and hasParent(hasAnyChild(row("Acoperiș", "Vlad Ene · Neînceput")))).performClick()
        type("Descriere", "Manoperă"); type("Sumă (lei)", "1200")
        click("Salvează")
        click("Bani")
        // 1200 typed shows as "1.200,00 lei".
        row("Vlad Ene · Manoperă", "De încasat", "Rămas: 1.200,00 lei")
        val model = ViewModelProvider(rule.activity)[MainViewModel::class.java]
        // The income is linked to the work order it was created from.
        assertEquals(work.id, model.state.value.money.single { it.obligation.party == "Vlad Ene" }.obligation.workOrderId)
    }

    @Test fun debtAddedAndPaidInPart() {
        click("Bani"); click("Datorie nouă")
        type("Către", "Banca"); type("Descriere", "Rată"); type("Sumă (lei)", "100")
        click("Salvează")
        rule.onNode(row("Banca · Rată", "Datorie", "Rămas: 100,00 lei")).performClick()
        // A comma decimal is accepted: 100 − 40,5 leaves 59,50.
        type("Sumă (lei)", "40,5"); click("Confirmă")
        row("Banca · Rată", "Rămas: 59,50 lei")
    }

    @Test fun recurringSeriesCreatedAndStopped() {
        click("Viață"); click("Eu"); click("Repetă")
        type("Activitate", "Alergare"); type("Ora (HH:mm, opțional)", "07:00"); type("Se repetă la (săptămâni, 1–4)", "2")
        click("Salvează")
        // The first occurrence today at 07:00 is listed as its own row.
        row("Alergare", "Eu · $today 07:00")
        val series = row("Alergare", "Eu · la 2 săptămâni din $today la 07:00")
        rule.onNode(hasText("Oprește") and hasParent(series)).performClick()
        // Stopping removes the series row.
        rule.waitUntil(10_000) { rule.onAllNodes(series).fetchSemanticsNodes().isEmpty() }
        // The occurrence already created stays.
        row("Alergare", "Eu · $today 07:00")
    }

    @Test fun formMistakesShowTheirMessages() {
        click("Muncă"); click("Lucrare nouă")
        type("Denumire", "Fără client"); click("Salvează")
        warns("Completează clientul și denumirea lucrării.")
        click("Renunță")
        click("Bani"); click("Venit nou")
        type("De la", "Ion"); type("Descriere", "Avans"); type("Sumă (lei)", "0"); click("Salvează")
        warns("Suma trebuie să fie pozitivă.")
        type("Sumă (lei)", "50"); click("Salvează")
        rule.onNode(row("Ion · Avans", "Rămas: 50,00 lei")).performClick()
        type("Sumă (lei)", "60"); click("Confirmă")
        // 60 is more than the 50 remaining.
        warns("Suma trebuie să fie pozitivă și să nu depășească soldul rămas.")
        click("Renunță")
        // A minimum of 0 means none; one above the amount is refused.
        click("Datorie nouă")
        type("Către", "Depozit"); type("Descriere", "Materiale"); type("Sumă (lei)", "1000"); type("Minim (lei)", "1001"); click("Salvează")
        warns("Minimul nu poate depăși suma.")
        type("Minim (lei)", "0"); click("Salvează")
        // moneyLabel takes hundredths: 1000 lei is 100_000.
        rule.onNode(row("Depozit · Materiale", "Rămas: ${moneyLabel(100_000)}")).assertExists()
    }
}

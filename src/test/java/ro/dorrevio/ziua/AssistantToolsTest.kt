package ro.dorrevio.ziua

import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.dorrevio.ziua.core.Task

/** The checks AssistantTools puts between a model's tool call and the user's data. */
@RunWith(RobolectricTestRunner::class)
class AssistantToolsTest {
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    private val tools = app.assistantTools
    private val today = LocalDate.now().toString()

    private fun task(title: String, date: String = today, time: Any = "10:00") = JSONObject().put("title", title)
        .put("category", "Muncă").put("person", JSONObject.NULL).put("work_order_id", JSONObject.NULL)
        .put("estimated_minutes", 30).put("date", date).put("time", time)

    private fun rejection(block: suspend () -> Any) = runCatching { runBlocking { block() } }.exceptionOrNull()
        ?.let { it as IllegalArgumentException }?.message

    @Test fun callsAreCheckedAgainstTheSchema() {
        assertEquals("Funcție AI necunoscută.", rejection { tools.execute("c:1", "delete_all", JSONObject()) })
        assertEquals("Parametri AI incompleți sau necunoscuți.", rejection { tools.execute("c:2", "create_task", task("A").apply { remove("time") }) })
        assertEquals("Data trebuie să fie AAAA-LL-ZZ.", rejection { tools.execute("c:3", "create_task", task("A", date = "2026-02-30")) })
        assertEquals("Oră invalidă.", rejection { tools.execute("c:4", "create_task", task("A", time = "25:00")) })
        assertEquals("Valoare invalidă: offset.", rejection {
            tools.execute("c:5", "get_tasks", JSONObject().put("query", JSONObject.NULL).put("date_from", JSONObject.NULL).put("date_to", JSONObject.NULL).put("offset", -1))
        })
        assertEquals(emptyList<Any>(), runBlocking { app.planning.snapshot() }.tasks)
    }

    @Test fun aProposalIsBoundToItsArgumentsTimeAndData() {
        val proposed = runBlocking { tools.execute("p:1", "create_task", task("Ofertă")) }
        assertEquals("AWAITING_USER_CONFIRMATION", proposed.getString("status"))
        // The same call again is the same proposal; the same id with other arguments is refused.
        assertEquals("PENDING", runBlocking { tools.execute("p:1", "create_task", task("Ofertă")) }.getString("status"))
        assertEquals("Identificator de propunere reutilizat.", rejection { tools.execute("p:1", "create_task", task("Altceva")) })

        val issued = runBlocking { app.database.assistantDao().proposal("p:1")!!.createdAt }
        assertEquals("Propunerea a expirat. Cere una nouă.", rejection { tools.confirm("p:1", issued + 15 * 60_000 + 1) })
        runBlocking { app.repository.scheduleTask(Task(title = "Între timp"), today, "12:00") }
        assertEquals("Datele s-au schimbat. Cere o propunere nouă.", rejection { tools.confirm("p:1", issued + 1) })
        assertEquals(listOf("Între timp"), runBlocking { app.planning.snapshot() }.tasks.map { it.task.title })
    }
}

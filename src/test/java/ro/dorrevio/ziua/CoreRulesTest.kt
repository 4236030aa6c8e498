/*
 * Tests the repository and planning services of the Robolectric-created ZiuaApplication against
 * its real database, and also the pure rule objects Planner, ReminderRules and WidgetSummaries.
 * Service tests call repo or planning and then read the rows back through the DAO. Rule tests
 * build PlanningData in memory with the item and data helpers and read the result at a fixed
 * moment. Refusals are checked by their exact exception message. Every date is an offset from one
 * fixed Monday, so day(6) is the Sunday and day(-1) is the Sunday before.
 */
package ro.dorrevio.ziua

import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.dorrevio.ziua.core.DailyFocus
import ro.dorrevio.ziua.core.MoneyAccount
import ro.dorrevio.ziua.core.MoneyProposal
import ro.dorrevio.ziua.core.Obligation
import ro.dorrevio.ziua.core.PlanMove
import ro.dorrevio.ziua.core.PlanProposal
import ro.dorrevio.ziua.core.Planner
import ro.dorrevio.ziua.core.PlanningData
import ro.dorrevio.ziua.core.PlanningSettings
import ro.dorrevio.ziua.core.ReminderRules
import ro.dorrevio.ziua.core.ScheduleEntry
import ro.dorrevio.ziua.core.ScheduledTask
import ro.dorrevio.ziua.core.Task
import ro.dorrevio.ziua.core.WidgetSummaries
import ro.dorrevio.ziua.core.WorkOrder

/** The repositories' checks and the pure rules (planner, series, reminders, widget choices) the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    /**
     * repo, planning and dao all come from this one application, so a write through one of them is
     * visible through the others.
     */
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()
    private val repo = app.repository
    private val planning = app.planning
    private val dao = app.database.dao()
    /**
     * day(n) is the ISO string n days after this Monday; LocalDate.toString gives yyyy-MM-dd, the
     * form the schedule rows compare against.
     */
    private val monday = LocalDate.of(2030, 3, 4)
    private val sunday = monday.plusDays(6)
    private fun day(offset: Long) = monday.plusDays(offset).toString()

    /**
     * If the block succeeds, the actual message is null and the assertion fails, so this proves
     * both that the call was refused and with which text. The exception type is not checked.
     */
    private suspend fun fails(message: String, block: suspend () -> Unit) =
        assertEquals(message, runCatching { block() }.exceptionOrNull()?.message)

    /**
     * Builds a ScheduledTask in memory only, with one schedule entry in the system zone and the
     * title equal to the id. A null time means untimed, and a non-null done marks the task
     * completed at that epoch-millis value.
     */
    private fun item(id: String, date: String, time: String? = null, minutes: Int = 60, done: Long? = null, category: String = "Muncă") =
        ScheduledTask(Task(id = id, title = id, category = category, estimatedMinutes = minutes, completedAt = done),
            listOf(ScheduleEntry(taskId = id, date = date, time = time, zoneId = ZoneId.systemDefault().id)))

    /**
     * Arguments go to PlanningData in its constructor order: works, tasks, money, focus, settings.
     */
    private fun data(tasks: List<ScheduledTask>, works: List<WorkOrder> = emptyList(), money: List<MoneyAccount> = emptyList(),
        focus: List<DailyFocus> = emptyList(), settings: PlanningSettings = PlanningSettings()) = PlanningData(works, tasks, money, focus, settings)

    /**
     * Checks three refusals: an urgency of 11 is out of bounds, zero minutes is not a valid
     * duration, and a copy older than the stored version is stale.
     */
    @Test fun workChecksBoundsVersionAndPayment() = runBlocking {
        val work = WorkOrder(client = "Ion", title = "Boiler")
        fails("Verifică urgența și prioritatea.") { repo.saveWork(work.copy(urgency = 11)) }
        fails("Verifică durata.") { repo.saveWork(work.copy(estimatedMinutes = 0)) }
        repo.saveWork(work)
        repo.saveWork(work.copy(status = "În lucru"))
        // After the first save and one edit, the stored version is 1, so the original copy, still
        // at its earlier version, is the stale one refused next.
        assertEquals(1, dao.work(work.id)!!.version)
        fails("Lucrarea a fost modificată. Redeschide detaliile.") { repo.saveWork(work.copy(notes = "copie veche")) }
        // version = 1 gets past the version check, so the status rule alone refuses marking the
        // work paid from here.
        fails("Încasarea se înregistrează din Bani, cu confirmare.") { repo.saveWork(work.copy(status = "Încasat", version = 1)) }
        // A work already paid keeps its status on edit.
        val paid = WorkOrder(client = "Ana", title = "Acoperiș", status = "Încasat")
        // Inserted through the DAO, because saveWork refuses setting this status; the edit below
        // shows that an already paid work can still be saved.
        dao.insertWork(paid)
        repo.saveWork(paid.copy(notes = "garanție 2 ani"))
        assertEquals("garanție 2 ani", dao.work(paid.id)!!.notes)
    }

    /**
     * Scheduling a task of a work in progress leaves the work's status alone, and a reschedule
     * keeps the stored zone instead of taking the system one.
     */
    @Test fun reschedulingKeepsZoneAndCompletingTwiceChangesNothing() = runBlocking {
        val busy = WorkOrder(client = "Ion", title = "Boiler", status = "În lucru")
        repo.saveWork(busy)
        val task = Task(title = "Montaj", workOrderId = busy.id)
        repo.scheduleTask(task, day(0), "10:00")
        assertEquals("În lucru", dao.work(busy.id)!!.status)
        // The DAO write puts a zone other than the system default in the row, so the next
        // assertion can show that the reschedule kept it.
        dao.updateSchedule(dao.schedule(task.id)!!.copy(zoneId = "Asia/Tokyo"))
        repo.scheduleTask(task, day(1), "11:00")
        val entry = dao.schedule(task.id)!!
        // Version is turned into a string only so that all four fields compare in one list.
        assertEquals(listOf(day(1), "11:00", "Asia/Tokyo", "1"), listOf(entry.date, entry.time, entry.zoneId, "${entry.version}"))
        // Reusing the same Task object after it was rescheduled is refused, so every edit must
        // start from freshly loaded data.
        fails("Activitatea s-a schimbat. Redeschide formularul.") { repo.scheduleTask(task, day(2), null) }
        repo.completeTask(task.id)
        val done = dao.task(task.id)
        // The second completion leaves the row equal to the first one: completedAt is not
        // overwritten.
        repo.completeTask(task.id)
        assertEquals(done, dao.task(task.id))
        fails("Activitatea nu mai există.") { repo.completeTask("lipsă") }
    }

    /**
     * Obligations and payments accept an identical replay without duplicating it, but reject a
     * replay that changes the content.
     */
    @Test fun obligationsAndPaymentsReplayOnceAndAreChecked() = runBlocking {
        val today = LocalDate.now().toString()
        val debt = Obligation(kind = "DEBT", party = "Banca", description = "Rată", amountBani = 10_000, dueDate = null)
        repo.createObligation(debt)
        repo.createObligation(debt)
        // "Failed requirement." is Kotlin's default require message: the same id with a different
        // amount fails a require check rather than a user-facing rule.
        fails("Failed requirement.") { repo.createObligation(debt.copy(amountBani = 9_000)) }
        // Arguments are obligation id, expected version 0, 3,000 bani and today.
        val first = MoneyProposal(debt.id, 0, 3_000, today)
        repo.confirmMoney(first)
        repo.confirmMoney(first)
        fails("Failed requirement.") { repo.confirmMoney(first.copy(amountBani = 2_000)) }
        // A newly built proposal still at version 0 is stale, because the first confirmation moved
        // the obligation on.
        fails("Datele s-au schimbat. Redeschide confirmarea.") { repo.confirmMoney(MoneyProposal(debt.id, 0, 1_000, today)) }
        // After 3,000 of 10,000 bani, 7,000 remain, so 7,001 is refused and exactly 7,000 is
        // accepted below.
        fails("Suma trebuie să fie pozitivă și să nu depășească soldul rămas.") { repo.confirmMoney(MoneyProposal(debt.id, 1, 7_001, today)) }
        fails("O tranzacție efectuată nu poate avea o dată viitoare.") { repo.confirmMoney(MoneyProposal(debt.id, 1, 1_000, "2999-01-01")) }
        repo.confirmMoney(MoneyProposal(debt.id, 1, 7_000, today))
        val account = dao.allMoney().single()
        assertEquals(listOf(3_000L, 7_000L), account.entries.map { it.amountBani }.sorted())
        // Version 2 counts the two accepted payments; the replay of first added neither an entry
        // nor a version.
        assertEquals(2, account.obligation.version)
    }

    /**
     * Tests the limits on settings and the checks apply makes on a plan: expiry, a past time, a
     * fixed item, a conflict and a changed snapshot.
     */
    @Test fun settingsBoundsAndStaleOrUnsafePlansAreRefused() = runBlocking {
        fails("Intervalul zilei trebuie să aibă începutul înaintea sfârșitului.") { planning.saveSettings(PlanningSettings(startHour = 12, endHour = 12)) }
        fails("Orele de liniște trebuie să fie diferite.") { planning.saveSettings(PlanningSettings(quietStart = 22, quietEnd = 22)) }
        val fixed = Task(title = "Fix", estimatedMinutes = 60)
        val open = Task(title = "Liber", estimatedMinutes = 30)
        repo.scheduleTask(fixed, day(6), "10:00")
        repo.scheduleTask(open, day(6), null)
        // At Sunday 08:00 the fixed task holds 10:00–11:00 and the open 30-minute task has no
        // time.
        val now = sunday.atTime(8, 0)
        val source = planning.snapshot()
        // Each proposal carries one move and the snapshot taken above; the second field of
        // PlanMove is left empty here.
        fun plan(id: String, time: String) = PlanProposal(source, listOf(PlanMove(id, "", day(6), time)), emptyList(), now)
        // Applied 16 minutes after the proposal's creation time, it counts as expired.
        fails("Propunerea a expirat. Generează din nou planul.") { planning.apply(plan(open.id, "12:00"), now.plusMinutes(16)) }
        fails("Ora propusă a trecut. Generează din nou planul.") { planning.apply(plan(open.id, "07:30"), now) }
        fails("O programare fixă nu poate fi mutată de planificator.") { planning.apply(plan(fixed.id, "12:00"), now) }
        // 10:30 for 30 minutes would overlap the fixed 10:00–11:00, so the plan is refused.
        fails("Planul ar crea un conflict. Generează-l din nou.") { planning.apply(plan(open.id, "10:30"), now) }
        // None of the refused plans moved the open task: its time is still null.
        assertNull(dao.schedule(open.id)!!.time)
        repo.scheduleTask(Task(title = "Nou"), day(6), null)
        // The 12:00 move is valid in itself, but the new task added after the snapshot makes the
        // whole proposal stale.
        fails("Datele s-au schimbat. Generează din nou planul.") { planning.apply(plan(open.id, "12:00"), now) }
    }

    @Test fun seriesFollowsItsCadenceAndStopKeepsTodayAndDone() = runBlocking {
        suspend fun dates() = dao.allTasks().map { it.schedules.single().date }.sorted()
        // Every 3 weeks from Monday, generated on day 36: the window starts on day 29, so the next date is day 42.
        planning.createRecurrence(Task(title = "Alergare", category = "Eu"), day(0), "07:00", 3, monday.plusDays(36))
        // Every three weeks from day 0 gives 21, 42, 63, 84; day 21 falls before the window's day
        // 29 and is skipped.
        assertEquals(listOf(day(0), day(42), day(63), day(84)), dates())
        planning.generate(monday.plusDays(36))
        // Generating again on the same day adds nothing, so occurrences are not duplicated.
        assertEquals(4, dao.allTasks().size)
        val rule = dao.allRecurrences().single()
        repo.completeTask(dao.occurrences(rule.id).single { it.originalDate == day(63) }.taskId)
        planning.stopRecurrence(rule.id, monday.plusDays(42))
        // Stopping on day 42 keeps day 0 (past), day 42 (the stop day itself) and the completed
        // day 63, and removes only the open, future day 84.
        assertEquals(listOf(day(0), day(42), day(63)), dates())
        planning.generate(monday.plusDays(36))
        // Generating after the stop does not bring day 84 back.
        assertEquals(listOf(day(0), day(42), day(63)), dates())
    }

    /**
     * A Prevenție series must repeat every week, a task belongs to at most one series, and only
     * one Prevenție series may exist.
     */
    @Test fun preventionIsOneWeeklySeries() = runBlocking {
        val checkup = Task(title = "Analize", category = "Prevenție")
        fails("Prevenția se programează săptămânal.") { planning.createRecurrence(checkup, day(0), null, 2, monday) }
        planning.createRecurrence(checkup, day(0), null, 1, monday)
        fails("Activitatea face deja parte dintr-o serie.") { planning.createRecurrence(checkup.copy(category = "Eu"), day(0), null, 1, monday) }
        val other = Task(title = "Control", category = "Prevenție")
        fails("Există deja o sesiune recurentă de prevenție. O poți edita din Viață.") { planning.createRecurrence(other, day(0), null, 1, monday) }
        // The refused second series left no task behind.
        assertNull(dao.task(other.id))
    }

    /**
     * Only offered items can be set as focus, an item holds one slot per day, and a completed task
     * is no longer offered.
     */
    @Test fun focusTakesOnlyOfferedItemsAndMovesBetweenSlots() = runBlocking {
        val job = Task(title = "Montaj")
        val walk = Task(title = "Plimbare", category = "Familie")
        repo.scheduleTask(job, day(6), null)
        repo.scheduleTask(walk, day(6), null)
        val refused = "Elementul nu mai este disponibil pentru această prioritate."
        // The task built with the default category is refused for TRĂIESC, while the Familie task
        // is accepted below.
        fails(refused) { planning.setReference(day(6), "TRĂIESC", "TASK", job.id) }
        planning.setReference(day(6), "FAC", "TASK", walk.id)
        planning.setReference(day(6), "TRĂIESC", "TASK", walk.id)
        // Setting the walk for TRĂIESC moved it out of FAC instead of adding a second row.
        assertEquals(listOf("TRĂIESC" to walk.id), dao.allFocus().map { it.slot to it.entityId })
        repo.completeTask(job.id)
        fails(refused) { planning.setReference(day(6), "FAC", "TASK", job.id) }
    }

    @Test fun remindersFollowSwitchesHoursAndTheWeek() {
        val quiet = PlanningSettings(quietStart = 22, quietEnd = 7)
        // The quiet window 22→7 wraps past midnight: hours 23 and 3 are quiet, while 7, the end
        // hour, and 12 are not.
        assertEquals(listOf(true, true, false, false), listOf(23, 3, 7, 12).map { ReminderRules.quiet(quiet, it) })
        fun millis(offset: Long) = monday.plusDays(offset).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        fun owed(kind: String, bani: Long, due: Long) = MoneyAccount(Obligation(kind = kind, party = "P", description = "D", amountBani = bani, dueDate = day(due)), emptyList())
        // The Prevenție task done on the previous Sunday lies in the earlier week, so this week's
        // prevention reminder still fires.
        val tasks = listOf(item("azi", day(6)), item("duminica trecuta", day(-1), done = millis(-1), category = "Prevenție"))
        val money = listOf(owed("INCOME", 10_000, 7), owed("DEBT", 5_000, 5), owed("DEBT", 999, 7))
        val on = data(tasks, money = money, settings = PlanningSettings(notifications = true))
        fun keys(value: PlanningData, at: LocalDateTime) = ReminderRules.events(value, at).map { it.key }
        val events = ReminderRules.events(on, sunday.atTime(12, 59))
        // The keys are the daily summary for the Sunday, money for the Sunday and prevention keyed
        // by the week's Monday, in that order.
        assertEquals(listOf("day:${day(6)}", "money:${day(6)}", "prevention:${day(0)}"), events.map { it.key })
        // The text counts the income due Monday (10,000 bani shown as 100,00 lei) and the debt
        // that fell due on Saturday (5,000 bani as 50,00 lei), but not the 999-bani debt due
        // Monday.
        assertEquals("Mâine de încasat: 100,00 lei. Plăți scadente: 50,00 lei.", events[1].text)
        // At 13:00 the daily summary is no longer produced, while it still was at 12:59.
        assertEquals(listOf("money:${day(6)}", "prevention:${day(0)}"), keys(on, sunday.atTime(13, 0)))
        // On Saturday at noon only Saturday's money reminder appears: there is no daily summary
        // and no prevention reminder.
        assertEquals(listOf("money:${day(5)}"), keys(on, sunday.minusDays(1).atTime(12, 0)))
        val done = on.copy(tasks = tasks + item("sâmbătă", day(5), done = millis(5), category = "Prevenție"))
        // A Prevenție task done on Saturday, inside the week that starts day 0, removes the
        // prevention reminder.
        assertEquals(listOf("day:${day(6)}", "money:${day(6)}"), keys(done, sunday.atTime(12, 0)))
        // With default settings no event is produced at all.
        assertEquals(emptyList<String>(), keys(on.copy(settings = PlanningSettings()), sunday.atTime(12, 0)))
    }

    @Test fun plannerNextConflictsAndBuild() {
        val running = item("a", day(6), "10:00", 45)
        val plain = data(listOf(running), works = listOf(WorkOrder(id = "w", client = "Ion", title = "Boiler")))
        // The last argument is 60, and the result is reduced to the id and reason text.
        fun next(hour: Int, minute: Int) = Planner.next(plain, sunday.atTime(hour, minute), 60)?.let { it.task.task.id to it.reason }
        // Task a runs 10:00–10:45, so at 10:20 it is reported as running, with its end time.
        assertEquals("a" to "În program acum · până la 10:45", next(10, 20))
        // At 9:50 the 10:00 start is ten minutes away and is announced as preparation.
        assertEquals("a" to "Pregătește-te: începe la 10:00", next(9, 50))
        // At 7:00 nothing is returned: neither the task three hours away nor the open work.
        assertNull(next(7, 0))
        // At 12:00 the open work is offered under the id prefix work: with its urgency 5 and its
        // 60 minutes.
        assertEquals("work:w" to "urgență 5/10 · 60 minute", next(12, 0))
        val timed = listOf(running, item("b", day(6), "10:30", 15), item("c", day(6), "10:45"), item("d", day(6), "10:10", done = 1))
        // b (10:30–10:45) overlaps a (10:00–10:45). c starts exactly when a ends and does not
        // count, and the completed d is ignored.
        assertEquals(listOf("a" to "b"), Planner.conflicts(timed).map { it.first.task.id to it.second.task.id })
        // Day 9–12 with a fixed 10:00–11:00 and 15-minute breaks: free 9:00–9:45 and 11:15–12:00.
        val week = data(listOf(item("f", day(6), "10:00"), item("a", day(6), minutes = 30), item("b", day(6), minutes = 45),
            item("c", day(6), minutes = 15), item("e", day(7), minutes = 15)), settings = PlanningSettings(endHour = 12))
        // The range is one day, starting on the Sunday, with the plan made Saturday evening; e on
        // Monday is outside it and appears in neither moves nor unplaced.
        val plan = Planner.build(week, sunday, 1, sunday.minusDays(1).atTime(20, 0))
        // a takes 9:00–9:30. With the 15-minute break the next start would be 9:45, where the
        // first gap ends, so b goes to 11:15 and fills it to 12:00.
        assertEquals(listOf(PlanMove("a", "a", day(6), "09:00"), PlanMove("b", "b", day(6), "11:15")), plan.moves)
        // c's 15 minutes then fit nowhere, so it is reported as unplaced rather than dropped.
        assertEquals(listOf("c"), plan.unplaced)
    }

    @Test fun completionChoicesPutFocusFirstAndLeaveFutureOut() {
        val tasks = listOf(item("t1", day(6), "08:00"), item("t2", day(5)), item("t3", day(6)), item("t4", day(7)), item("t5", day(5), done = 1))
        val choices = WidgetSummaries.completionChoices(data(tasks, focus = listOf(DailyFocus(day(6), "FAC", "t3"))), sunday.atTime(12, 0))
        // The focused t3 comes first, then Saturday's untimed t2, then today's 08:00 t1. Monday's
        // t4 and the completed t5 are left out.
        assertEquals(listOf("t3", "t2", "t1"), choices.map { it.task.id })
    }
}

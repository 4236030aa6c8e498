/*
 * Keeps planning data consistent: the daily focus picks, the planning settings and the weekly
 * recurrence rules with the tasks they generate. Reads come as observed flows or as a canonical
 * snapshot, and each write checks its inputs with require first, so a failed check throws and
 * rolls back everything already done in the same transaction. A plan proposal is applied only
 * while the snapshot still equals the data it was built from. createRecurrence inserts a rule and
 * its first occurrence, then calls generate to turn the rule into concrete scheduled tasks.
 */
package ro.dorrevio.ziua.core

import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.map

class PlanningRepository(private val db: ZiuaDatabase) {
    private val dao = db.dao()
    val focus = dao.observeFocus()
    /**
     * A missing settings row is replaced by default PlanningSettings, so observers never receive
     * null.
     */
    val settings = dao.observeSettings().map { it ?: PlanningSettings() }
    val recurrences = dao.observeRecurrences()
    val occurrences = dao.observeOccurrences()

    /**
     * Canonicalizing makes snapshots comparable by equality, which apply relies on to detect
     * changed data.
     */
    suspend fun snapshot(): PlanningData = db.withTransaction {
        PlanningData(
            dao.allWorks(), dao.allTasks(), dao.allMoney(), dao.allFocus(),
            dao.settings() ?: PlanningSettings()
        ).canonical()
    }

    suspend fun setFocus(date: String, slot: String, taskId: String?) =
        setReference(date, slot, "TASK", taskId)

    suspend fun setReference(
        date: String,
        slot: String,
        entityType: String,
        entityId: String?
    ) = db.withTransaction {
        Rules.date(date)
        require(slot in focusSlots)
        // A null entityId passes these checks and only clears the slot for that date.
        require(entityType in listOf("TASK", "WORK", "OBLIGATION")) { "Sursă invalidă." }
        if (entityId != null) {
            // The entity must still be one of the slot's candidates in current data, so a stale
            // selection from the UI is rejected.
            val data = snapshot()
            val refs = FocusReferences.candidates(slot, data)
            require(refs.any { it.type == entityType && it.id == entityId }) {
                "Elementul nu mai este disponibil pentru această prioritate."
            }
        }
        // Clearing always runs before the insert, so a date and slot hold at most the one new
        // reference after the call.
        dao.clearFocus(date, slot, entityType, entityId.orEmpty())
        if (entityId != null) dao.insertFocus(
            DailyFocus(date, slot, entityId, entityType, System.currentTimeMillis())
        )
    }

    suspend fun createForFocus(
        task: Task,
        date: String,
        time: String?,
        focusDate: String,
        slot: String,
        weeks: Int
    ) = db.withTransaction {
        // Scheduling and the focus reference share one transaction, so a rejected reference also
        // undoes the new schedule or series.
        if (weeks > 0) createRecurrence(task, date, time, weeks)
        else ZiuaRepository(db).scheduleTask(task, date, time)
        setReference(focusDate, slot, "TASK", task.id)
    }

    suspend fun saveSettings(settings: PlanningSettings) {
        // Example: startHour 8 with endHour 18 passes, but 18 with 8 fails because the start must
        // come first.
        require(
            settings.id == 1 && settings.startHour in 0..22 &&
                settings.endHour in 1..23 && settings.startHour < settings.endHour
        ) { "Intervalul zilei trebuie să aibă începutul înaintea sfârșitului." }
        require(settings.breakMinutes in 0..60 && settings.leadMinutes in 5..120)
        // Only inequality is required, so quiet hours may wrap past midnight, such as quietStart
        // 22 with quietEnd 7.
        require(
            settings.quietStart in 0..23 && settings.quietEnd in 0..23 &&
                settings.quietStart != settings.quietEnd
        ) { "Orele de liniște trebuie să fie diferite." }
        dao.saveSettings(settings)
    }

    suspend fun apply(
        proposal: PlanProposal,
        now: LocalDateTime = LocalDateTime.now()
    ) = db.withTransaction {
        require(snapshot() == proposal.source.canonical()) {
            "Datele s-au schimbat. Generează din nou planul."
        }
        // The range is inclusive: a proposal created at 10:00 is accepted through 10:15:00 and
        // refused a moment later.
        require(now in proposal.createdAt..proposal.createdAt.plusMinutes(15)) {
            "Propunerea a expirat. Generează din nou planul."
        }
        proposal.moves.forEach { move ->
            val entry = requireNotNull(dao.schedule(move.taskId))
            // Entries with a fixed time are never moved; only untimed entries get a planner-chosen
            // time.
            require(entry.time == null) { "O programare fixă nu poate fi mutată de planificator." }
            require(LocalDateTime.of(LocalDate.parse(move.date), LocalTime.parse(move.time)) > now) {
                "Ora propusă a trecut. Generează din nou planul."
            }
            // The version is bumped and the zone is set to the device's current zone for each
            // moved entry.
            dao.updateSchedule(entry.copy(
                date = move.date,
                time = move.time,
                zoneId = ZoneId.systemDefault().id,
                version = entry.version + 1
            ))
        }
        // Only conflicts that already existed in the source data are tolerated.
        val after = Planner.conflicts(dao.allTasks()).map { setOf(it.first.task.id, it.second.task.id) }.toSet()
        // Each pair becomes an unordered set, so a conflict reported as (A, B) before and (B, A)
        // after still counts as already existing.
        val allowed = Planner.conflicts(proposal.source.tasks).map { setOf(it.first.task.id, it.second.task.id) }.toSet()
        require((after - allowed).isEmpty()) { "Planul ar crea un conflict. Generează-l din nou." }
        dao.log(ActionLog(
            requestId = newId(),
            action = "apply_plan",
            entityId = proposal.moves.joinToString(",") { it.taskId }
        ))
    }

    suspend fun createRecurrence(
        task: Task,
        date: String,
        time: String?,
        weeks: Int,
        today: LocalDate = LocalDate.now()
    ) = db.withTransaction {
        // Example: weeks 2 with category "Prevenție" fails the next check, because that category
        // allows only weekly series.
        require(weeks in 1..4)
        require(task.completedAt == null) { "O activitate finalizată nu poate începe o serie nouă." }
        require(task.category != "Prevenție" || weeks == 1) {
            "Prevenția se programează săptămânal."
        }
        // A task can belong to only one series.
        require(dao.occurrenceForTask(task.id) == null) { "Activitatea face deja parte dintr-o serie." }

        if (task.category == "Prevenție") {
            // At most one enabled "Prevenție" rule may exist, so a second one is refused.
            require(dao.allRecurrences().none { it.enabled && it.category == "Prevenție" }) {
                "Există deja o sesiune recurentă de prevenție. O poți edita din Viață."
            }
        }

        ZiuaRepository(db).scheduleTask(task, date, time)
        val rule = RecurrenceRule(
            title = task.title,
            category = task.category,
            person = task.person,
            notes = task.notes,
            activityType = task.activityType,
            workOrderId = task.workOrderId,
            estimatedMinutes = task.estimatedMinutes,
            startDate = Rules.date(date),
            time = Rules.time(time.orEmpty()),
            zoneId = ZoneId.systemDefault().id,
            intervalWeeks = weeks
        )
        dao.insertRecurrence(rule)
        // Recording the seed task as the occurrence for startDate lets generate skip that date,
        // provided the generated date string equals startDate.
        dao.insertOccurrence(RecurrenceOccurrence(rule.id, rule.startDate, task.id))
        generate(today)
    }

    suspend fun generate(today: LocalDate = LocalDate.now()) = db.withTransaction {
        dao.allRecurrences().filter { it.enabled }.forEach { rule ->
            val existing = dao.occurrences(rule.id).map { it.originalDate }.toSet()
            // Dates already recorded as occurrences are filtered out, so repeated calls do not
            // create duplicate tasks for a rule.
            Recurrences.dates(rule, today)
                .filter { it.toString() !in existing }
                .forEach { date ->
                    val task = Task(
                        title = rule.title,
                        workOrderId = rule.workOrderId,
                        category = rule.category,
                        person = rule.person,
                        notes = rule.notes,
                        activityType = rule.activityType,
                        estimatedMinutes = rule.estimatedMinutes
                    )
                    dao.insertTask(task)
                    dao.insertSchedule(ScheduleEntry(
                        taskId = task.id,
                        date = date.toString(),
                        time = rule.time,
                        zoneId = rule.zoneId
                    ))
                    dao.insertOccurrence(RecurrenceOccurrence(rule.id, date.toString(), task.id))
                }
        }
    }

    suspend fun stopRecurrence(id: String, today: LocalDate = LocalDate.now()) = db.withTransaction {
        dao.stopRecurrence(id)
        // These are string comparisons, which follow date order only when both sides use the
        // zero-padded year-month-day form that LocalDate.toString produces.
        dao.occurrences(id).filter { it.originalDate > today.toString() }.forEach { occurrence ->
            val task = dao.task(occurrence.taskId)
            val schedule = dao.schedule(occurrence.taskId)
            // A future occurrence's task is deleted only if it is not completed and its schedule
            // still lies after today, so tasks moved to today or earlier are kept.
            if (task?.completedAt == null && schedule != null && schedule.date > today.toString()) {
                dao.deleteTask(occurrence.taskId)
            }
        }
        dao.log(ActionLog(requestId = newId(), action = "stop_recurrence", entityId = id))
    }
}

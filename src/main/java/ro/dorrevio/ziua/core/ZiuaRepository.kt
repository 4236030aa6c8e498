/*
 * Validates and stores work orders, scheduled tasks, obligations and money entries, running each
 * write in one Room transaction so a failed `require` rolls back everything done in that call.
 * Edits use optimistic versioning: the caller's version must match the stored row, and the write
 * raises it by one. Scheduling a task can advance its linked work order's status. Repeated
 * obligation ids and money request ids are accepted only when they match what is already stored.
 */
package ro.dorrevio.ziua.core

import androidx.room.withTransaction
import java.time.LocalDate
import java.time.ZoneId

class ZiuaRepository(private val db: ZiuaDatabase) {
    private val dao = db.dao()
    val works = dao.observeWorks()
    val tasks = dao.observeTasks()
    val money = dao.observeMoney()
    suspend fun saveWork(work: WorkOrder) {
        db.withTransaction {
            require(work.title.isNotBlank() && work.client.isNotBlank()) { "Completează clientul și denumirea lucrării." }
            require(work.urgency in 1..10 && work.priority in 1..3) { "Verifică urgența și prioritatea." }
            require(work.estimatedMinutes > 0 && work.spentMinutes >= 0) { "Verifică durata." }
            require(work.status in workStatuses)
            work.deadline?.let(Rules::date)
            val old = dao.work(work.id)
            // A work order can be saved as "Încasat" only if it already had that status, so
            // reaching it must go through the money flow.
            require(work.status != "Încasat" || old?.status == "Încasat") { "Încasarea se înregistrează din Bani, cu confirmare." }
            // Only newly inserted rows get a trimmed title and client.
            if (old == null) dao.insertWork(work.copy(title = work.title.trim(), client = work.client.trim())) else {
                require(old.version == work.version) { "Lucrarea a fost modificată. Redeschide detaliile." }
                // A caller holding version 3 stores version 4, so another editor still holding 3
                // then fails the version check.
                dao.updateWork(work.copy(version = work.version + 1, updatedAt = System.currentTimeMillis()))
            }
        }
    }
    suspend fun scheduleTask(task: Task, date: String, time: String?) {
        db.withTransaction {
            require(task.title.isNotBlank()) { "Completează activitatea." }
            require(task.category in listOf("Muncă", "Restanță") + lifeCategories) { "Categorie invalidă." }
            require(task.estimatedMinutes > 0) { "Durata trebuie să fie pozitivă." }
            // A null time is passed to `Rules.time` as an empty string.
            val validDate = Rules.date(date); val validTime = Rules.time(time ?: "")
            val old = dao.task(task.id)
            if (old == null) dao.insertTask(task.copy(title = task.title.trim()))
            else { require(old.version == task.version) { "Activitatea s-a schimbat. Redeschide formularul." }; dao.updateTask(task.copy(version = old.version + 1)) }
            // Each task has at most one schedule entry, found by task id. The first call records
            // the device's current zone, and later calls keep that zone and change only the date
            // and time.
            val scheduled = dao.schedule(task.id)
            if (scheduled == null) dao.insertSchedule(ScheduleEntry(taskId = task.id, date = validDate, time = validTime, zoneId = ZoneId.systemDefault().id))
            else dao.updateSchedule(scheduled.copy(date = validDate, time = validTime, version = scheduled.version + 1))
            // Only a linked order in "Neînceput" moves to "Programat". A missing order throws,
            // which also undoes the task and schedule writes.
            task.workOrderId?.let { workId ->
                val work = requireNotNull(dao.work(workId)); if (work.status == "Neînceput") dao.updateWork(work.copy(status = "Programat", version = work.version + 1, updatedAt = System.currentTimeMillis()))
            }
        }
    }
    suspend fun completeTask(id: String) {
        db.withTransaction {
            val task = requireNotNull(dao.task(id)) { "Activitatea nu mai există." }
            // A second completion returns early, so it writes no extra log row.
            if (task.completedAt != null) return@withTransaction
            dao.updateTask(task.copy(completedAt = System.currentTimeMillis(), version = task.version + 1))
            dao.log(ActionLog(requestId = newId(), action = "complete_task", entityId = id))
        }
    }
    suspend fun createObligation(value: Obligation) {
        db.withTransaction {
            require(value.kind in listOf("INCOME", "DEBT")); require(value.party.isNotBlank() && value.description.isNotBlank()) { "Completează persoana și descrierea." }
            require(value.amountBani > 0 && value.minimumBani in 0..value.amountBani); value.dueDate?.let(Rules::date)
            val old = dao.obligation(value.id)
            // Resubmitting an existing id succeeds silently only if the value equals the stored
            // row; any difference throws.
            if (old != null) {
                require(old == value)
                return@withTransaction
            }
            dao.insertObligation(value)
            dao.log(ActionLog(requestId = value.id, action = "create_obligation", entityId = value.id))
        }
    }
    suspend fun confirmMoney(proposal: MoneyProposal) {
        db.withTransaction {
            // A replayed request id returns without writing only when obligation, amount and date
            // all match the earlier entry.
            dao.entryByRequest(proposal.requestId)?.let {
                require(it.obligationId == proposal.obligationId && it.amountBani == proposal.amountBani && it.date == proposal.date)
                return@withTransaction
            }
            val obligation = requireNotNull(dao.obligation(proposal.obligationId)) { "Înregistrarea nu mai există." }
            // The remaining balance is the amount minus what is already settled. For example,
            // 10000 bani owed with 4000 settled leaves 6000 to check the proposal against.
            Rules.settlement(proposal.amountBani, obligation.amountBani - dao.settled(obligation.id), proposal.expectedVersion, obligation.version)
            val date = Rules.date(proposal.date); require(LocalDate.parse(date) <= LocalDate.now()) { "O tranzacție efectuată nu poate avea o dată viitoare." }
            dao.insertEntry(MoneyEntry(obligationId = obligation.id, amountBani = proposal.amountBani, date = date, requestId = proposal.requestId))
            // Raising the version makes other proposals built on the old version fail the check in
            // `Rules.settlement`.
            dao.updateObligation(obligation.copy(version = obligation.version + 1))
            dao.log(ActionLog(requestId = proposal.requestId, action = if (obligation.kind == "INCOME") "register_income" else "register_payment", entityId = obligation.id))
        }
    }
}

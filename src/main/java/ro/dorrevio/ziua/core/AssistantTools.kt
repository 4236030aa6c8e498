/*
 * Turns AI tool calls into either direct read-only answers or stored change proposals that the
 * user must confirm. `execute` first checks the arguments against the schema loaded from the asset
 * and takes a planning snapshot. `get_` tools are answered at once from that snapshot. Every other
 * tool gets a text preview and is stored as an `AiProposal` together with a SHA-256 fingerprint of
 * the snapshot and a 15-minute expiry. Later, `confirm` or `cancel` works on that stored row.
 * `confirm` re-checks status, time window and fingerprint, rebuilds the change from the stored
 * arguments and applies it through the repositories. `execute`, `confirm` and `cancel` each run
 * inside one Room transaction, and `confirm` and `cancel` add a system chat message.
 */
package ro.dorrevio.ziua.core

import android.content.Context
import androidx.room.withTransaction
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own; all state lives in the database behind `db`, and the
 * `messages` and `proposals` flows reflect it.
 */
class AssistantTools(context: Context, private val db: ZiuaDatabase) {
    /**
     * Reads the whole tool-definition asset once, at construction; each entry must have a `name`
     * and a `parameters` object, or `getString` and `getJSONObject` throw.
     */
    private val definitions = JSONArray(context.assets.open("ai-tools.json").bufferedReader().use { it.readText() })
    /**
     * Maps each tool name to its parameter schema; if two entries share a name, `associate` keeps
     * the later one.
     */
    private val schemas = (0 until definitions.length()).associate {
        val item = definitions.getJSONObject(it)
        item.getString("name") to item.getJSONObject("parameters")
    }
    private val dao = db.assistantDao()
    private val planning = PlanningRepository(db)
    private val repository = ZiuaRepository(db)
    val messages: Flow<List<ChatMessage>> = dao.messages()
    val proposals: Flow<List<AiProposal>> = dao.proposals()

    /**
     * Rejects any role outside the three listed with `IllegalArgumentException`, and stores at
     * most the first 12,000 characters of the body.
     */
    suspend fun message(role: String, body: String) {
        require(role in listOf("user", "assistant", "system"))
        dao.message(ChatMessage(role = role, body = body.take(12_000)))
    }

    /**
     * Reverses the order `dao.recent()` returns and rewrites each `system` row as a `user` message
     * with a fixed prefix. The prefix is added before the 2,000-character cut, so it counts toward
     * that limit.
     */
    suspend fun history(): List<JSONObject> = dao.recent().reversed().map {
        val role = if (it.role == "system") "user" else it.role
        JSONObject().put("role", role)
            .put("content", (if (it.role == "system") "Rezultat local verificat: ${it.body}" else it.body).take(2_000))
    }

    /**
     * Checks the arguments strictly against the schema for `name`, throwing
     * `IllegalArgumentException` on the first failure. Unknown tool names, wrong key sets, wrong
     * types, out-of-range lengths or numbers, enum misses, bad dates and pattern misses are all
     * rejected.
     */
    fun validate(name: String, args: JSONObject) {
        val schema = schemas[name] ?: throw IllegalArgumentException("Funcție AI necunoscută.")
        val properties = schema.getJSONObject("properties")
        // The key sets must be equal, so an optional parameter has to be sent explicitly as JSON
        // null rather than left out, and any extra key fails.
        require(args.keys().asSequence().toSet() == properties.keys().asSequence().toSet()) { "Parametri AI incompleți sau necunoscuți." }
        properties.keys().asSequence().forEach { key ->
            val rule = properties.getJSONObject(key)
            val value = args[key]
            val type = rule["type"]
            // A schema `type` may be a single string or an array such as `["string","null"]`; both
            // forms become a list of allowed type names.
            val allowed = if (type is JSONArray) (0 until type.length()).map { type.getString(it) } else listOf(type.toString())
            // Values of any other JSON kind, such as decimals, nested objects or arrays, fall to
            // `else` and fail. Example: an integer 5 with `minimum` 1 and `maximum` 10 passes, and
            // 11 fails.
            val kindOk = when (value) {
                JSONObject.NULL -> "null" in allowed
                is String -> "string" in allowed && value.length >= rule.optInt("minLength", 0) && value.length <= rule.optInt("maxLength", 10_000)
                is Int, is Long -> "integer" in allowed && value.toLong() >= rule.optLong("minimum", Long.MIN_VALUE) && value.toLong() <= rule.optLong("maximum", Long.MAX_VALUE)
                is Boolean -> "boolean" in allowed
                else -> false
            }
            require(kindOk) { "Valoare invalidă: $key." }
            // Once null is allowed, the enum, date and pattern checks are skipped;
            // `return@forEach` moves on to the next key.
            if (value == JSONObject.NULL) return@forEach
            if (rule.has("enum")) {
                val enum = rule.getJSONArray("enum")
                // Enum members are compared with `==` against the value exactly as parsed from the
                // arguments.
                require((0 until enum.length()).any { enum.get(it) == value }) { "Valoare nepermisă: $key." }
            }
            // The date check is delegated to `Rules.date`, which is expected to throw on an
            // invalid date.
            if (rule.optString("format") == "date") Rules.date(value.toString())
            // `matches` requires the whole string to fit the pattern, not just part of it.
            if (rule.has("pattern")) require(Regex(rule.getString("pattern")).matches(value.toString())) { "Oră invalidă." }
        }
    }

    /**
     * Produces 64 lowercase hex characters from the snapshot's canonical JSON; `confirm` compares
     * this to the stored value to detect any change since the proposal.
     */
    private fun fingerprint(data: PlanningData) = MessageDigest.getInstance("SHA-256")
        .digest(data.canonical().toString().toByteArray())
        .joinToString("") { "%02x".format(it) }

    /**
     * `isNull` is also true when the key is absent, so a missing key and an explicit null both
     * give `null`.
     */
    private fun JSONObject.nullable(key: String): String? =
        if (isNull(key)) null else getString(key)

    /**
     * Only the first schedule entry is exported; a task without one gets JSON null for date, time
     * and zone.
     */
    private fun taskJson(t: ScheduledTask): JSONObject {
        val entry = t.schedules.firstOrNull()
        return JSONObject()
            .put("id", t.task.id)
            .put("title", t.task.title.take(200))
            .put("category", t.task.category)
            .put("person", t.task.person.take(100))
            .put("work_order_id", t.task.workOrderId ?: JSONObject.NULL)
            .put("estimated_minutes", t.task.estimatedMinutes)
            .put("completed", t.task.completedAt != null)
            .put("date", entry?.date ?: JSONObject.NULL)
            .put("time", entry?.time ?: JSONObject.NULL)
            .put("zone_id", entry?.zoneId ?: JSONObject.NULL)
    }

    private fun workJson(w: WorkOrder) = JSONObject()
        .put("id", w.id)
        .put("title", w.title.take(200))
        .put("client", w.client.take(200))
        .put("status", w.status)
        .put("priority", w.priority)
        .put("urgency", w.urgency)
        .put("deadline", w.deadline ?: JSONObject.NULL)
        .put("estimated_minutes", w.estimatedMinutes)
        .put("next_step", w.nextStep.take(200))
        .put("warranty", w.warranty)

    /**
     * Amounts are exported in bani as stored; `remaining` and `settled` come from the
     * `MoneyAccount` rather than being computed here.
     */
    private fun moneyJson(m: MoneyAccount) = JSONObject()
        .put("id", m.obligation.id)
        .put("party", m.obligation.party.take(200))
        .put("description", m.obligation.description.take(200))
        .put("kind", m.obligation.kind)
        .put("remaining_bani", m.remaining)
        .put("amount_bani", m.obligation.amountBani)
        .put("settled_bani", m.settled)
        .put("currency", m.obligation.currency)
        .put("due_date", m.obligation.dueDate ?: JSONObject.NULL)
        .put("priority", m.obligation.priority)

    /**
     * Validation and the snapshot come first, so no proposal is ever stored for arguments that
     * fail the schema.
     */
    suspend fun execute(callId: String, name: String, args: JSONObject, now: LocalDateTime = LocalDateTime.now()): JSONObject =
        db.withTransaction {
            validate(name, args)
            val data = planning.snapshot()
            if (name.startsWith("get_")) return@withTransaction read(name, args, data, now)
            // A repeated call id is only accepted for the very same tool call.
            dao.proposal(callId)?.let {
                // The stored `_original` holds the exact argument string from the first call, so a
                // retry with the same id must repeat the tool and the serialized arguments
                // character for character.
                require(it.tool == name && JSONObject(it.arguments).optString("_original") == args.toString()) { "Identificator de propunere reutilizat." }
                // A repeated call returns the stored current status, for example `APPLIED` after
                // confirmation, instead of creating a second proposal.
                return@withTransaction JSONObject().put("proposal_id", it.id).put("status", it.status).put("preview", it.preview)
            }
            // Works on a copy so that `describe` can add `_moves` and `_plan_time`, which are then
            // persisted with the proposal.
            val arguments = JSONObject(args.toString()).put("_original", args.toString())
            // `describe` also validates against the snapshot and throws on failure, which aborts
            // the transaction before anything is inserted.
            val preview = describe(name, arguments, data, callId, now)
            val issued = System.currentTimeMillis()
            // Expiry is 15 × 60,000 = 900,000 ms after issue; the fingerprint freezes the snapshot
            // the preview was built from.
            dao.insertProposal(AiProposal(callId, name, arguments.toString(), preview, fingerprint(data), createdAt = issued, expiresAt = issued + 15 * 60_000))
            JSONObject().put("status", "AWAITING_USER_CONFIRMATION").put("proposal_id", callId).put("preview", preview)
        }

    private fun read(name: String, args: JSONObject, data: PlanningData, now: LocalDateTime): JSONObject {
        if (name == "get_today_plan") {
            val date = now.toLocalDate().toString()
            // Today's tasks are those whose first schedule date string equals today's ISO date
            // from `now`.
            val tasks = data.tasks.filter { it.schedules.firstOrNull()?.date == date }
            val focus = data.focus.filter { it.date == date }.map {
                // A focus entry whose reference cannot be resolved is still listed, with title
                // "Indisponibil" and an empty source.
                val ref = FocusReferences.resolve(it, data)
                JSONObject().put("slot", it.slot).put("task_id", it.taskId ?: JSONObject.NULL)
                    .put("entity_type", it.entityType).put("entity_id", it.entityId)
                    .put("title", ref?.title ?: "Indisponibil").put("source", ref?.source ?: "")
            }
            val next = Planner.next(data, now, 60)?.let { JSONObject().put("task", taskJson(it.task)).put("reason", it.reason) } ?: JSONObject.NULL
            // At most 20 conflict pairs are reported, each reduced to two titles.
            val conflicts = Planner.conflicts(tasks).take(20).map { JSONObject().put("first", it.first.task.title.take(200)).put("second", it.second.task.title.take(200)) }
            // At most 30 tasks are listed; `total` and `truncated` tell the caller that more
            // exist.
            return JSONObject().put("date", date).put("tasks", JSONArray(tasks.take(30).map { taskJson(it) }))
                .put("total", tasks.size).put("truncated", tasks.size > 30).put("focus", JSONArray(focus))
                .put("next", next).put("conflicts", JSONArray(conflicts))
        }
        // Matching is case-insensitive, and an empty query matches everything, because every
        // string contains "".
        val query = args.nullable("query").orEmpty().trim()
        val from = args.nullable("date_from")
        val until = args.nullable("date_to")
        // The bounds are compared as strings, and a start after the end is rejected.
        require(from == null || until == null || from <= until) { "Interval invalid." }
        // When either bound is set, items without a date never match.
        fun match(text: String, date: String?) = text.contains(query, true) && (from == null || date != null && date >= from) && (until == null || date != null && date <= until)
        // Any other `get_` tool reaching the `else` branch lists all tasks, filtered only by text
        // and date.
        val results = when (name) {
            "get_work_orders" -> data.works.filter { match(it.title + " " + it.client, it.deadline) }.map { workJson(it) }
            "get_income", "get_debts" -> data.money.filter { it.obligation.kind == if (name == "get_income") "INCOME" else "DEBT" }
                .filter { match(it.obligation.party + " " + it.obligation.description, it.obligation.dueDate) }.map { moneyJson(it) }
            else -> data.tasks.filter { t ->
                when (name) {
                    "get_prevention_sessions" -> t.task.category == "Prevenție"
                    "get_family_activities" -> t.task.category == "Familie"
                    "get_rewards" -> t.task.category == "Recompense"
                    else -> true
                }
            }.filter { match(it.task.title + " " + it.task.person, it.schedules.firstOrNull()?.date) }.map { taskJson(it) }
        }
        // Example: with 75 results, offset 30 returns items 30–59 and `next_offset` 60. Offset 60
        // returns 15 items and `next_offset` null, and an offset past the end returns an empty
        // page with null.
        val offset = args.getInt("offset")
        val page = results.drop(offset).take(30)
        return JSONObject().put("items", JSONArray(page)).put("total", results.size)
            .put("next_offset", if (offset + page.size < results.size) offset + page.size else JSONObject.NULL)
    }

    private fun existingTask(data: PlanningData, id: String) =
        data.tasks.firstOrNull { it.task.id == id } ?: throw IllegalArgumentException("Activitatea nu mai există. Cere o propunere nouă.")

    /**
     * Builds the task as it would look after the change and rejects it if it is completed, invalid
     * or overlapping. It runs both in `describe` and again in `confirm`.
     */
    private fun candidate(name: String, a: JSONObject, data: PlanningData, id: String): ScheduledTask {
        val create = name in listOf("create_task", "create_family_activity", "create_reward")
        val old = if (create) null else existingTask(data, a.getString("id"))
        // For create tools `old` is null, so this check passes.
        require(old?.task?.completedAt == null) { "Activitatea este deja finalizată." }
        // The new id is a name-based UUID of the proposal id, so the preview run and the confirm
        // run produce the same task id.
        val task = if (create) Task(
            id = UUID.nameUUIDFromBytes(id.toByteArray()).toString(), title = a.getString("title"), category = a.getString("category"),
            person = a.nullable("person").orEmpty(), workOrderId = a.nullable("work_order_id"),
            estimatedMinutes = a.getInt("estimated_minutes")
        ) else when (name) {
            "update_task" -> old!!.task.copy(title = a.nullable("title") ?: old.task.title,
                person = a.nullable("person") ?: old.task.person,
                estimatedMinutes = if (a.isNull("estimated_minutes")) old.task.estimatedMinutes else a.getInt("estimated_minutes"))
            else -> old!!.task
        }
        require(task.title.isNotBlank()) { "Titlul nu poate fi gol." }
        require(task.workOrderId == null || data.works.any { it.id == task.workOrderId }) { "Lucrarea nu există." }
        require(name != "create_family_activity" || task.category == "Familie")
        require(name != "create_reward" || task.category == "Recompense")
        // Create and reschedule tools build a fresh entry, keeping the old zone or falling back to
        // the system zone. Other tools keep the existing first entry, and a task with no entry
        // makes `requireNotNull` throw.
        val schedule = if (create || name == "reschedule_task") ScheduleEntry(taskId = task.id, date = a.getString("date"), time = a.nullable("time"), zoneId = old?.schedules?.firstOrNull()?.zoneId ?: ZoneId.systemDefault().id)
        else requireNotNull(old?.schedules?.firstOrNull())
        val scheduled = ScheduledTask(task, listOf(schedule))
        // The old version of the task is replaced by the candidate first, so the task cannot
        // conflict with itself.
        val other = data.tasks.filter { it.task.id != task.id } + scheduled
        // Only conflicts involving this task are counted; overlaps that already exist among other
        // tasks are ignored.
        val conflicts = Planner.conflicts(other).filter { it.first.task.id == task.id || it.second.task.id == task.id }
        require(conflicts.isEmpty()) { "Programarea se suprapune cu altă activitate. Alege altă oră." }
        return scheduled
    }

    /**
     * When `update` is false, the work order is created with a name-based UUID from `id`. In both
     * cases every editable field is then overwritten from the arguments.
     */
    private fun work(a: JSONObject, data: PlanningData, id: String, update: Boolean): WorkOrder {
        val old = if (update) data.works.firstOrNull { it.id == a.getString("id") } ?: throw IllegalArgumentException("Lucrarea nu există.")
        else WorkOrder(id = UUID.nameUUIDFromBytes(id.toByteArray()).toString(), client = a.getString("client"),
            title = a.getString("title"))
        require(a.getString("client").isNotBlank() && a.getString("title").isNotBlank())
        return old.copy(client = a.getString("client"), title = a.getString("title"), status = a.getString("status"),
            priority = a.getInt("priority"), urgency = a.getInt("urgency"), deadline = a.nullable("deadline"),
            estimatedMinutes = a.getInt("estimated_minutes"), nextStep = a.nullable("next_step").orEmpty(), warranty = a.getBoolean("warranty"))
    }

    /**
     * Returns the preview text and throws if the change is not allowed on `data`. For build tools
     * it also writes `_moves` and `_plan_time` into `a`.
     */
    private fun describe(name: String, a: JSONObject, data: PlanningData, id: String, now: LocalDateTime): String = when (name) {
        "complete_task" -> existingTask(data, a.getString("id")).let {
            require(it.task.completedAt == null) { "Activitatea este deja finalizată." }
            "Finalizează: ${it.task.title}\n${it.schedules.firstOrNull()?.date.orEmpty()}"
        }
        "set_focus", "set_daily_focus" -> {
            val slot = a.getString("slot")
            val type = if (name == "set_focus") "TASK" else a.getString("entity_type")
            val ref = a.getString(if (name == "set_focus") "task_id" else "entity_id")
            // The target must be among the candidates that `FocusReferences` offers for this slot,
            // matched by both type and id.
            val candidate = FocusReferences.candidates(slot, data).firstOrNull { it.type == type && it.id == ref } ?: throw IllegalArgumentException("Element indisponibil pentru această prioritate.")
            "$slot · ${a.getString("date")}\n${candidate.title}\nSursă: ${candidate.source}\n${candidate.detail}"
        }
        "build_week_plan", "build_day_plan" -> {
            val first = LocalDate.parse(a.getString("first_day"))
            // Both ends are inclusive: today and today plus 60 days are accepted.
            require(first >= now.toLocalDate() && first <= now.toLocalDate().plusDays(60)) { "Alege o dată din următoarele 60 de zile." }
            // The plan covers 1 day for `build_day_plan` and 7 days for `build_week_plan`.
            val plan = Planner.build(data, first, if (name == "build_day_plan") 1 else 7, now)
            require(plan.moves.isNotEmpty()) { "Nu există activități de așezat în intervalele libere." }
            // The computed moves are stored with the proposal and applied as-is on confirmation.
            a.put("_moves", JSONArray(plan.moves.map {
                JSONObject().put("id", it.taskId).put("title", it.title).put("date", it.date).put("time", it.time)
            }))
            a.put("_plan_time", now.toString())
            "Aplică planul:\n" + plan.moves.joinToString("\n") { "${it.date} ${it.time} · ${it.title}" } +
                (if (plan.unplaced.isEmpty()) "" else "\nNeîncadrate: ${plan.unplaced.joinToString()}")
        }
        "register_income", "register_payment" -> {
            val element = data.money.firstOrNull { it.obligation.id == a.getString("obligation_id") } ?: throw IllegalArgumentException("Obligația nu există.")
            require(element.obligation.kind == if (name == "register_income") "INCOME" else "DEBT") { "Tipul obligației nu corespunde." }
            val amount = a.getLong("amount_bani")
            // Example: with 5,000 bani remaining, 5,000 is accepted and leaves 0, while 0 and
            // 5,001 are rejected.
            require(amount in 1..element.remaining) { "Suma depășește soldul rămas." }
            val date = LocalDate.parse(a.getString("date"))
            // A date after today, taken from `now`, is rejected.
            require(date <= now.toLocalDate()) { "Nu poți înregistra o tranzacție viitoare." }
            "Înregistrează ${if (name == "register_income") "încasarea" else "plata"}: ${moneyLabel(amount)}\n${element.obligation.party} · ${element.obligation.description}\nData: ${a.getString("date")}\nRest după înregistrare: ${moneyLabel(element.remaining - amount)}\nDoar evidență locală; nu se execută o plată bancară."
        }
        "create_work_order", "update_work_order" -> {
            val w = work(a, data, id, name == "update_work_order")
            val previous = if (name == "update_work_order") {
                // `first` cannot fail here, because `work` above already threw if the id was
                // unknown.
                val old = data.works.first { it.id == a.getString("id") }
                "Lucrare existentă: ${old.title} · ${old.client}\n"
            } else ""
            "$previous${if (name.startsWith("create")) "Adaugă" else "Actualizează"} lucrare: ${w.title}\nClient: ${w.client}\nStatus: ${w.status} · Prioritate: ${w.priority} · Urgență: ${w.urgency}/10\nTermen: ${w.deadline ?: "fără termen"} · ${w.estimatedMinutes} min\nGaranție: ${if (w.warranty) "da" else "nu"}\nUrmătorul pas: ${w.nextStep}"
        }
        "reschedule_task", "create_reward", "create_family_activity", "update_task", "create_task" -> {
            val t = candidate(name, a, data, id)
            // `candidate` always returns exactly one schedule entry, so `first()` is safe.
            val s = t.schedules.first()
            val old = if (name.startsWith("create")) "" else existingTask(data, a.getString("id")).let { "Activitate existentă: ${it.task.title} · ${it.schedules.firstOrNull()?.date.orEmpty()} ${it.schedules.firstOrNull()?.time.orEmpty()}\n" }
            "$old${if (name.startsWith("create")) "Adaugă" else "Actualizează"}: ${t.task.title}\n${t.task.category} · ${t.task.person}\n${s.date} ${s.time ?: "fără oră fixă"} (${s.zoneId}) · ${t.task.estimatedMinutes} min${t.task.workOrderId?.let { work -> data.works.first { it.id == work }.title.let { title -> "\nLucrare: $title" } }.orEmpty()}"
        }
        else -> error("Funcție nesuportată.")
    }

    /**
     * A missing id throws. A proposal that is no longer `PENDING` is left as it is, so cancelling
     * an applied proposal does nothing.
     */
    suspend fun cancel(id: String) = db.withTransaction {
        val proposal = requireNotNull(dao.proposal(id))
        if (proposal.status != "PENDING") return@withTransaction
        dao.status(id, "CANCELLED")
        message("system", "Propunere anulată: ${proposal.preview}")
    }

    /**
     * Confirming an already applied proposal returns silently, which makes repeated confirms
     * harmless.
     */
    suspend fun confirm(id: String, nowMillis: Long = System.currentTimeMillis()) = db.withTransaction {
        val proposal = requireNotNull(dao.proposal(id)) { "Propunerea nu există." }
        if (proposal.status == "APPLIED") return@withTransaction
        require(proposal.status == "PENDING") { "Propunerea a fost anulată." }
        // Accepts only times inside `[createdAt, expiresAt]`, so a clock set earlier than the
        // creation time is also rejected.
        require(nowMillis <= proposal.expiresAt && proposal.createdAt <= nowMillis) { "Propunerea a expirat. Cere una nouă." }
        val data = planning.snapshot()
        // Any change to the snapshot since the proposal invalidates it, even one unrelated to this
        // tool.
        require(fingerprint(data) == proposal.fingerprint) { "Datele s-au schimbat. Cere o propunere nouă." }
        val a = JSONObject(proposal.arguments)
        // `now` is derived from `nowMillis` in the system zone, so the checks below use the same
        // instant as the expiry test.
        val now = Instant.ofEpochMilli(nowMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
        when (proposal.tool) {
            "reschedule_task", "create_task", "create_family_activity", "create_reward", "update_task" -> candidate(proposal.tool, a, data, proposal.id).let { t ->
                val s = t.schedules.first()
                repository.scheduleTask(t.task, s.date, s.time)
            }
            "create_work_order", "update_work_order" -> repository.saveWork(work(a, data, proposal.id, proposal.tool == "update_work_order"))
            "register_income", "register_payment" -> {
                // The preview text is discarded; the call only re-checks the amount against the
                // remaining balance and the date against `now`.
                describe(proposal.tool, a, data, proposal.id, now)
                val element = data.money.first { it.obligation.id == a.getString("obligation_id") }
                // The obligation version read from the current snapshot and the proposal id are
                // passed on with the amount and date.
                repository.confirmMoney(MoneyProposal(element.obligation.id, element.obligation.version, a.getLong("amount_bani"), a.getString("date"), proposal.id))
            }
            "build_week_plan", "build_day_plan" -> {
                val moves = a.getJSONArray("_moves")
                // The stored planning time is passed along with the moves, and the list of
                // unplaced items is left empty.
                val proposedAt = LocalDateTime.parse(a.getString("_plan_time"))
                planning.apply(PlanProposal(data, (0 until moves.length()).map {
                    val m = moves.getJSONObject(it)
                    PlanMove(m.getString("id"), m.getString("title"), m.getString("date"), m.getString("time"))
                }, emptyList(), proposedAt), now)
            }
            "complete_task" -> repository.completeTask(a.getString("id"))
            "set_focus" -> planning.setFocus(a.getString("date"), a.getString("slot"), a.getString("task_id"))
            "set_daily_focus" -> planning.setReference(a.getString("date"), a.getString("slot"), a.getString("entity_type"), a.getString("entity_id"))
            else -> error("Funcție nesuportată.")
        }
        // The status and the system message are written only after the change is applied, in the
        // same transaction, so a failure rolls back all of it.
        dao.status(id, "APPLIED")
        message("system", "Confirmat și salvat: ${proposal.preview}")
    }
}

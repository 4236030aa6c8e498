/*
 * Stores and reads a planning app's records (work orders, tasks and their schedule entries, money
 * obligations and payments, daily focus slots, recurrence rules and occurrences, notification
 * deliveries, action logs and one settings row) in a Room database over SQLite. Each write takes a
 * connection through performSuspending inside a write transaction and hands the entity to a
 * prebuilt insert, update or upsert adapter, or runs a short SQL statement. Each read prepares a
 * statement, maps its columns by name, builds entity objects row by row and closes the statement
 * in a finally block. Observed queries go through createFlow and re-run whenever a named table
 * changes. Tasks with schedules and obligations with money entries are assembled in two passes:
 * first collect parent ids, then run one batched IN query for the children.
 */
package ro.dorrevio.ziua.core

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ZiuaDao on top of a RoomDatabase. Apart from the database and the adapters built once
 * in init, the class keeps no state, so a single instance can serve concurrent callers as far as
 * Room's connection handling allows. Write methods pass isReadOnly=false and inTransaction=true to
 * performSuspending. Plain reads pass true/false. The two relation reads, allTasks and allMoney,
 * pass true/true so that their parent and child queries see the same snapshot.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ZiuaDao_Impl(
  __db: RoomDatabase,
) : ZiuaDao {
  /**
   * Database handle used by every method, both to acquire a connection in performSuspending and to
   * register table observers in createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapters, one per entity type. Each holds its INSERT statement and binding code, and is
   * reused on every call rather than rebuilt. Their conflict behaviour (abort, replace or ignore)
   * is set by the adapters' own SQL, not here.
   */
  private val __insertAdapterOfWorkOrder: EntityInsertAdapter<WorkOrder>

  private val __insertAdapterOfTask: EntityInsertAdapter<Task>

  private val __insertAdapterOfScheduleEntry: EntityInsertAdapter<ScheduleEntry>

  private val __insertAdapterOfObligation: EntityInsertAdapter<Obligation>

  private val __insertAdapterOfMoneyEntry: EntityInsertAdapter<MoneyEntry>

  private val __insertAdapterOfDailyFocus: EntityInsertAdapter<DailyFocus>

  private val __insertAdapterOfRecurrenceRule: EntityInsertAdapter<RecurrenceRule>

  private val __insertAdapterOfRecurrenceOccurrence: EntityInsertAdapter<RecurrenceOccurrence>

  private val __insertAdapterOfNotificationDelivery: EntityInsertAdapter<NotificationDelivery>

  private val __insertAdapterOfActionLog: EntityInsertAdapter<ActionLog>

  /**
   * Update adapters bind an entity's fields and update the row whose primary key matches it. If no
   * row matches, handle affects zero rows, and the update methods below discard that count.
   */
  private val __updateAdapterOfWorkOrder: EntityDeleteOrUpdateAdapter<WorkOrder>

  private val __updateAdapterOfTask: EntityDeleteOrUpdateAdapter<Task>

  private val __updateAdapterOfScheduleEntry: EntityDeleteOrUpdateAdapter<ScheduleEntry>

  private val __updateAdapterOfObligation: EntityDeleteOrUpdateAdapter<Obligation>

  /**
   * Combined insert-or-update path, used only by saveSettings.
   */
  private val __upsertAdapterOfPlanningSettings: EntityUpsertAdapter<PlanningSettings>
  /**
   * Every adapter is built exactly once, here in the constructor, so later calls only borrow a
   * connection and bind values.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfWorkOrder = WorkOrderInsertAdapter()
    this.__insertAdapterOfTask = TaskInsertAdapter()
    this.__insertAdapterOfScheduleEntry = ScheduleEntryInsertAdapter()
    this.__insertAdapterOfObligation = ObligationInsertAdapter()
    this.__insertAdapterOfMoneyEntry = MoneyEntryInsertAdapter()
    this.__insertAdapterOfDailyFocus = DailyFocusInsertAdapter()
    this.__insertAdapterOfRecurrenceRule = RecurrenceRuleInsertAdapter()
    this.__insertAdapterOfRecurrenceOccurrence = RecurrenceOccurrenceInsertAdapter()
    this.__insertAdapterOfNotificationDelivery = NotificationDeliveryInsertAdapter()
    this.__insertAdapterOfActionLog = ActionLogInsertAdapter()
    this.__updateAdapterOfWorkOrder = WorkOrderUpdateAdapter()
    this.__updateAdapterOfTask = TaskUpdateAdapter()
    this.__updateAdapterOfScheduleEntry = ScheduleEntryUpdateAdapter()
    this.__updateAdapterOfObligation = ObligationUpdateAdapter()
    // EntityUpsertAdapter first tries the insert adapter. If that fails on a unique-key conflict,
    // it runs the update adapter for the same entity, so saving the settings row works whether or
    // not it already exists.
    this.__upsertAdapterOfPlanningSettings = EntityUpsertAdapter<PlanningSettings>(PlanningSettingsInsertAdapter(),
        PlanningSettingsUpdateAdapter())
  }

  /**
   * Runs inside a write transaction. If the insert throws, for example on a constraint violation,
   * the transaction rolls back and the exception reaches the suspending caller.
   */
  public override suspend fun insertWork(value: WorkOrder): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfWorkOrder.insert(_connection, value)
  }

  /**
   * Inserts only the Task row. Schedule entries are separate ScheduleEntry rows written through
   * insertSchedule, and they are joined back by taskId when read.
   */
  public override suspend fun insertTask(value: Task): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfTask.insert(_connection, value)
  }

  /**
   * Each schedule entry points to its task through taskId. That column is the key the schedule
   * relation fetch below groups on.
   */
  public override suspend fun insertSchedule(value: ScheduleEntry): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScheduleEntry.insert(_connection, value)
  }

  /**
   * Obligation rows are the parents that observeMoney and allMoney read. Payments are attached to
   * them afterwards by obligationId.
   */
  public override suspend fun insertObligation(value: Obligation): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfObligation.insert(_connection, value)
  }

  /**
   * A MoneyEntry counts toward settled(obligationId) as soon as it is committed. Its requestId is
   * the column that entryByRequest searches.
   */
  public override suspend fun insertEntry(value: MoneyEntry): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMoneyEntry.insert(_connection, value)
  }

  /**
   * Adds a focus row. To replace an existing slot or entity entry for a date, the caller runs
   * clearFocus first, because this insert does not remove anything itself.
   */
  public override suspend fun insertFocus(value: DailyFocus): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfDailyFocus.insert(_connection, value)
  }

  /**
   * New rules are stored as given, including their enabled flag. stopRecurrence later only turns
   * that flag off and never deletes the row.
   */
  public override suspend fun insertRecurrence(value: RecurrenceRule): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecurrenceRule.insert(_connection, value)
  }

  /**
   * Records which task a rule produced for a given original date. occurrences and
   * occurrenceForTask read these rows back by ruleId or taskId.
   */
  public override suspend fun insertOccurrence(value: RecurrenceOccurrence): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecurrenceOccurrence.insert(_connection, value)
  }

  /**
   * insertAndReturnId returns the SQLite row id of the inserted row, which is the only value any
   * write here returns. The meaning of a negative id for a skipped insert depends on the adapter's
   * conflict strategy.
   */
  public override suspend fun insertDelivery(value: NotificationDelivery): Long =
      performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfNotificationDelivery.insertAndReturnId(_connection, value)
    _result
  }

  /**
   * Appends one ActionLog row in its own transaction. Nothing in this class reads the log back.
   */
  public override suspend fun log(value: ActionLog): Unit = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfActionLog.insert(_connection, value)
  }

  /**
   * handle locates the row by the WorkOrder's primary key, so changing the id in value targets a
   * different row rather than renaming one. Fields such as version and updatedAt are written
   * exactly as the caller sets them.
   */
  public override suspend fun updateWork(value: WorkOrder): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfWorkOrder.handle(_connection, value)
  }

  /**
   * Updates only the task row. Its schedule entries are updated separately through updateSchedule.
   */
  public override suspend fun updateTask(value: Task): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfTask.handle(_connection, value)
  }

  public override suspend fun updateSchedule(value: ScheduleEntry): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfScheduleEntry.handle(_connection, value)
  }

  /**
   * Updates the obligation itself. Settled amounts are not stored on it; they are summed from
   * money_entries by settled.
   */
  public override suspend fun updateObligation(value: Obligation): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfObligation.handle(_connection, value)
  }

  /**
   * Upsert keeps the single settings row in place without the caller first checking whether it
   * exists. Both observeSettings and settings then read it by id 1.
   */
  public override suspend fun saveSettings(value: PlanningSettings): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPlanningSettings.upsert(_connection, value)
  }

  /**
   * Emits every work order, most recently updated first. The Flow re-queries and emits a fresh
   * list whenever work_orders changes, and only while it is collected.
   */
  public override fun observeWorks(): Flow<List<WorkOrder>> {
    val _sql: String = "SELECT * FROM work_orders ORDER BY updatedAt DESC"
    // The second argument, false, means no transaction. That suffices because there is only one
    // SELECT. The table array names the tables whose changes trigger a re-run.
    return createFlow(__db, false, arrayOf("work_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per query, before the row loop.
        // getColumnIndexOrThrow fails immediately if the table lacks a column, instead of reading
        // the wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClient: Int = getColumnIndexOrThrow(_stmt, "client")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDeadline: Int = getColumnIndexOrThrow(_stmt, "deadline")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfSpentMinutes: Int = getColumnIndexOrThrow(_stmt, "spentMinutes")
        val _columnIndexOfNextStep: Int = getColumnIndexOrThrow(_stmt, "nextStep")
        val _columnIndexOfWarranty: Int = getColumnIndexOrThrow(_stmt, "warranty")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        // Starts empty. An empty table therefore yields an empty list, never null.
        val _result: MutableList<WorkOrder> = mutableListOf()
        // step advances one row and returns false after the last one, so the loop reads every row
        // exactly once.
        while (_stmt.step()) {
          val _item: WorkOrder
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpClient: String
          _tmpClient = _stmt.getText(_columnIndexOfClient)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPriority: Int
          // SQLite stores integers as 64-bit values. toInt keeps only the low 32 bits, so a stored
          // value above Int.MAX_VALUE would wrap.
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpUrgency: Int
          _tmpUrgency = _stmt.getLong(_columnIndexOfUrgency).toInt()
          // deadline is the only nullable WorkOrder column. It is tested with isNull first so that
          // a SQL NULL becomes a Kotlin null rather than text.
          val _tmpDeadline: String?
          if (_stmt.isNull(_columnIndexOfDeadline)) {
            _tmpDeadline = null
          } else {
            _tmpDeadline = _stmt.getText(_columnIndexOfDeadline)
          }
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpSpentMinutes: Int
          _tmpSpentMinutes = _stmt.getLong(_columnIndexOfSpentMinutes).toInt()
          val _tmpNextStep: String
          _tmpNextStep = _stmt.getText(_columnIndexOfNextStep)
          // Booleans are stored as integers: 0 reads as false and any other value, for example 1
          // or 2, reads as true.
          val _tmpWarranty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWarranty).toInt()
          _tmpWarranty = _tmp != 0
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          // Constructor arguments are positional, so their order must match WorkOrder's parameter
          // order exactly. Swapping two String columns here would compile but mix up fields.
          _item =
              WorkOrder(_tmpId,_tmpClient,_tmpTitle,_tmpDescription,_tmpLocation,_tmpStatus,_tmpPriority,_tmpUrgency,_tmpDeadline,_tmpEstimatedMinutes,_tmpSpentMinutes,_tmpNextStep,_tmpWarranty,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Emits each task paired with its schedule entries, oldest createdAt first. The schedule
   * relation is filled by a second query inside the same flow run.
   */
  public override fun observeTasks(): Flow<List<ScheduledTask>> {
    val _sql: String = "SELECT * FROM tasks ORDER BY createdAt"
    // inTransaction=true keeps the task query and the schedule query consistent with each other.
    // Both tables are observed, so adding or editing a schedule entry also re-emits the task list.
    return createFlow(__db, true, arrayOf("schedule_entries", "tasks")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActivityType: Int = getColumnIndexOrThrow(_stmt, "activityType")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        // Maps each task id to the list its schedule entries will be added to. Every task gets an
        // entry, so tasks without schedules end up with an empty list.
        val _collectionSchedules: ArrayMap<String, MutableList<ScheduleEntry>> = ArrayMap()
        // First pass over the result: it only collects keys and builds no Task objects yet.
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          // Guards against repeated ids so that a second occurrence does not replace a list the
          // first already registered.
          if (!_collectionSchedules.containsKey(_tmpKey)) {
            _collectionSchedules.put(_tmpKey, mutableListOf())
          }
        }
        // Rewinds the same statement so that the second loop below walks the rows again from the
        // start without preparing a new statement.
        _stmt.reset()
        // Runs one batched SELECT over all collected task ids and appends each matching schedule
        // entry to its task's list in the map.
        __fetchRelationshipscheduleEntriesAsroGabrielZiuaCoreScheduleEntry(_connection,
            _collectionSchedules)
        val _result: MutableList<ScheduledTask> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledTask
          val _tmpTask: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActivityType: String
          _tmpActivityType = _stmt.getText(_columnIndexOfActivityType)
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _tmpTask =
              Task(_tmpId,_tmpTitle,_tmpWorkOrderId,_tmpCategory,_tmpPerson,_tmpNotes,_tmpActivityType,_tmpEstimatedMinutes,_tmpCompletedAt,_tmpCreatedAt,_tmpVersion)
          val _tmpSchedulesCollection: MutableList<ScheduleEntry>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          // getValue throws if the key is missing. This cannot happen here, because the first pass
          // inserted every id the second pass reads.
          _tmpSchedulesCollection = _collectionSchedules.getValue(_tmpKey_1)
          // The ScheduledTask holds the same list object as the map, filled before this pass
          // began.
          _item = ScheduledTask(_tmpTask,_tmpSchedulesCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits each obligation with its money entries. Obligations with a dueDate come first in
   * ascending order and those without one come last.
   */
  public override fun observeMoney(): Flow<List<MoneyAccount>> {
    // dueDate IS NULL evaluates to 0 for dated rows and 1 for undated ones, so it sorts dated rows
    // first. For dueDates b, null and a with a < b, the order is a, b, then the null row.
    val _sql: String = "SELECT * FROM obligations ORDER BY dueDate IS NULL, dueDate"
    // Both tables are observed, so recording a payment in money_entries re-emits the obligation
    // list with the new entry attached.
    return createFlow(__db, true, arrayOf("money_entries", "obligations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfParty: Int = getColumnIndexOrThrow(_stmt, "party")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmountBani: Int = getColumnIndexOrThrow(_stmt, "amountBani")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMinimumBani: Int = getColumnIndexOrThrow(_stmt, "minimumBani")
        val _columnIndexOfArrangement: Int = getColumnIndexOrThrow(_stmt, "arrangement")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        // One list per obligation id. Obligations with no payments keep an empty list.
        val _collectionEntries: ArrayMap<String, MutableList<MoneyEntry>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionEntries.containsKey(_tmpKey)) {
            _collectionEntries.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        // Fills the lists through one IN query on obligationId, in chunks when there are many ids.
        __fetchRelationshipmoneyEntriesAsroGabrielZiuaCoreMoneyEntry(_connection, _collectionEntries)
        val _result: MutableList<MoneyAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: MoneyAccount
          val _tmpObligation: Obligation
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpParty: String
          _tmpParty = _stmt.getText(_columnIndexOfParty)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmountBani: Long
          // Amounts are read as full 64-bit Long values with no Int truncation, unlike the integer
          // columns converted with toInt.
          _tmpAmountBani = _stmt.getLong(_columnIndexOfAmountBani)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMinimumBani: Long
          _tmpMinimumBani = _stmt.getLong(_columnIndexOfMinimumBani)
          val _tmpArrangement: String
          _tmpArrangement = _stmt.getText(_columnIndexOfArrangement)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _tmpObligation =
              Obligation(_tmpId,_tmpKind,_tmpParty,_tmpDescription,_tmpAmountBani,_tmpDueDate,_tmpWorkOrderId,_tmpCurrency,_tmpPriority,_tmpMinimumBani,_tmpArrangement,_tmpNotes,_tmpCreatedAt,_tmpVersion)
          val _tmpEntriesCollection: MutableList<MoneyEntry>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpEntriesCollection = _collectionEntries.getValue(_tmpKey_1)
          _item = MoneyAccount(_tmpObligation,_tmpEntriesCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the work order with this id, or null when none exists. Only the first row is read.
   */
  public override suspend fun work(id: String): WorkOrder? {
    val _sql: String = "SELECT * FROM work_orders WHERE id = ?"
    // Read-only with no transaction: a single SELECT needs no snapshot across statements.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // SQLite parameters are 1-based, so index 1 binds the first ?. Binding the id instead of
        // concatenating it keeps quotes in ids from altering the SQL.
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClient: Int = getColumnIndexOrThrow(_stmt, "client")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDeadline: Int = getColumnIndexOrThrow(_stmt, "deadline")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfSpentMinutes: Int = getColumnIndexOrThrow(_stmt, "spentMinutes")
        val _columnIndexOfNextStep: Int = getColumnIndexOrThrow(_stmt, "nextStep")
        val _columnIndexOfWarranty: Int = getColumnIndexOrThrow(_stmt, "warranty")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: WorkOrder?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpClient: String
          _tmpClient = _stmt.getText(_columnIndexOfClient)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpUrgency: Int
          _tmpUrgency = _stmt.getLong(_columnIndexOfUrgency).toInt()
          val _tmpDeadline: String?
          if (_stmt.isNull(_columnIndexOfDeadline)) {
            _tmpDeadline = null
          } else {
            _tmpDeadline = _stmt.getText(_columnIndexOfDeadline)
          }
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpSpentMinutes: Int
          _tmpSpentMinutes = _stmt.getLong(_columnIndexOfSpentMinutes).toInt()
          val _tmpNextStep: String
          _tmpNextStep = _stmt.getText(_columnIndexOfNextStep)
          val _tmpWarranty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWarranty).toInt()
          _tmpWarranty = _tmp != 0
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _result =
              WorkOrder(_tmpId,_tmpClient,_tmpTitle,_tmpDescription,_tmpLocation,_tmpStatus,_tmpPriority,_tmpUrgency,_tmpDeadline,_tmpEstimatedMinutes,_tmpSpentMinutes,_tmpNextStep,_tmpWarranty,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the bare Task row without its schedule entries. Call schedule(taskId) for those, or
   * use allTasks to get both.
   */
  public override suspend fun task(id: String): Task? {
    val _sql: String = "SELECT * FROM tasks WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActivityType: Int = getColumnIndexOrThrow(_stmt, "activityType")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: Task?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActivityType: String
          _tmpActivityType = _stmt.getText(_columnIndexOfActivityType)
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _result =
              Task(_tmpId,_tmpTitle,_tmpWorkOrderId,_tmpCategory,_tmpPerson,_tmpNotes,_tmpActivityType,_tmpEstimatedMinutes,_tmpCompletedAt,_tmpCreatedAt,_tmpVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one schedule entry for the task, or null if there is none. With no ORDER BY, if a task
   * has several entries, which one is returned depends on SQLite's scan order.
   */
  public override suspend fun schedule(taskId: String): ScheduleEntry? {
    val _sql: String = "SELECT * FROM schedule_entries WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, taskId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: ScheduleEntry?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          // time is nullable, presumably for date-only entries. A NULL stays null rather than
          // becoming empty text.
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _result = ScheduleEntry(_tmpId,_tmpTaskId,_tmpDate,_tmpTime,_tmpZoneId,_tmpVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up an obligation by id without its money entries. Use settled for the paid total.
   */
  public override suspend fun obligation(id: String): Obligation? {
    val _sql: String = "SELECT * FROM obligations WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfParty: Int = getColumnIndexOrThrow(_stmt, "party")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmountBani: Int = getColumnIndexOrThrow(_stmt, "amountBani")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMinimumBani: Int = getColumnIndexOrThrow(_stmt, "minimumBani")
        val _columnIndexOfArrangement: Int = getColumnIndexOrThrow(_stmt, "arrangement")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: Obligation?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpParty: String
          _tmpParty = _stmt.getText(_columnIndexOfParty)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmountBani: Long
          _tmpAmountBani = _stmt.getLong(_columnIndexOfAmountBani)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMinimumBani: Long
          _tmpMinimumBani = _stmt.getLong(_columnIndexOfMinimumBani)
          val _tmpArrangement: String
          _tmpArrangement = _stmt.getText(_columnIndexOfArrangement)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _result =
              Obligation(_tmpId,_tmpKind,_tmpParty,_tmpDescription,_tmpAmountBani,_tmpDueDate,_tmpWorkOrderId,_tmpCurrency,_tmpPriority,_tmpMinimumBani,_tmpArrangement,_tmpNotes,_tmpCreatedAt,_tmpVersion)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the total amountBani of all money entries recorded against this obligation id.
   */
  public override suspend fun settled(id: String): Long {
    // SUM over zero rows yields NULL, and COALESCE turns that into 0. For entries of 1500 and 2500
    // the result is 4000. For an id with no entries, or an unknown id, it is 0.
    val _sql: String = "SELECT COALESCE(SUM(amountBani), 0) FROM money_entries WHERE obligationId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _result: Long
        // An aggregate query without GROUP BY always returns exactly one row. Column 0 is the only
        // selected expression.
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          // Fallback used only if the statement produced no row at all.
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a money entry by its requestId, so a caller can check whether an entry with that request
   * id was already stored before inserting another. If several rows share a requestId, only the
   * first one read is returned.
   */
  public override suspend fun entryByRequest(id: String): MoneyEntry? {
    val _sql: String = "SELECT * FROM money_entries WHERE requestId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfObligationId: Int = getColumnIndexOrThrow(_stmt, "obligationId")
        val _columnIndexOfAmountBani: Int = getColumnIndexOrThrow(_stmt, "amountBani")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfRequestId: Int = getColumnIndexOrThrow(_stmt, "requestId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MoneyEntry?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObligationId: String
          _tmpObligationId = _stmt.getText(_columnIndexOfObligationId)
          val _tmpAmountBani: Long
          _tmpAmountBani = _stmt.getLong(_columnIndexOfAmountBani)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _result =
              MoneyEntry(_tmpId,_tmpObligationId,_tmpAmountBani,_tmpDate,_tmpRequestId,_tmpCreatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Suspending, one-shot version of observeTasks with the same ordering and the same two-pass
   * relation loading.
   */
  public override suspend fun allTasks(): List<ScheduledTask> {
    val _sql: String = "SELECT * FROM tasks ORDER BY createdAt"
    // isReadOnly=true with inTransaction=true: nothing is written, but the task query and the
    // schedule query run in one transaction, so a concurrent write cannot land between them.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActivityType: Int = getColumnIndexOrThrow(_stmt, "activityType")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_stmt, "completedAt")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        // Same key map as in observeTasks: an empty list for each task id, filled by the relation
        // fetch.
        val _collectionSchedules: ArrayMap<String, MutableList<ScheduleEntry>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionSchedules.containsKey(_tmpKey)) {
            _collectionSchedules.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipscheduleEntriesAsroGabrielZiuaCoreScheduleEntry(_connection,
            _collectionSchedules)
        val _result: MutableList<ScheduledTask> = mutableListOf()
        while (_stmt.step()) {
          val _item: ScheduledTask
          val _tmpTask: Task
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActivityType: String
          _tmpActivityType = _stmt.getText(_columnIndexOfActivityType)
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpCompletedAt: Long?
          if (_stmt.isNull(_columnIndexOfCompletedAt)) {
            _tmpCompletedAt = null
          } else {
            _tmpCompletedAt = _stmt.getLong(_columnIndexOfCompletedAt)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _tmpTask =
              Task(_tmpId,_tmpTitle,_tmpWorkOrderId,_tmpCategory,_tmpPerson,_tmpNotes,_tmpActivityType,_tmpEstimatedMinutes,_tmpCompletedAt,_tmpCreatedAt,_tmpVersion)
          val _tmpSchedulesCollection: MutableList<ScheduleEntry>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpSchedulesCollection = _collectionSchedules.getValue(_tmpKey_1)
          _item = ScheduledTask(_tmpTask,_tmpSchedulesCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot list of all work orders, newest updatedAt first. Only one query runs, so no
   * transaction is requested.
   */
  public override suspend fun allWorks(): List<WorkOrder> {
    val _sql: String = "SELECT * FROM work_orders ORDER BY updatedAt DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClient: Int = getColumnIndexOrThrow(_stmt, "client")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfUrgency: Int = getColumnIndexOrThrow(_stmt, "urgency")
        val _columnIndexOfDeadline: Int = getColumnIndexOrThrow(_stmt, "deadline")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfSpentMinutes: Int = getColumnIndexOrThrow(_stmt, "spentMinutes")
        val _columnIndexOfNextStep: Int = getColumnIndexOrThrow(_stmt, "nextStep")
        val _columnIndexOfWarranty: Int = getColumnIndexOrThrow(_stmt, "warranty")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _result: MutableList<WorkOrder> = mutableListOf()
        while (_stmt.step()) {
          val _item: WorkOrder
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpClient: String
          _tmpClient = _stmt.getText(_columnIndexOfClient)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpUrgency: Int
          _tmpUrgency = _stmt.getLong(_columnIndexOfUrgency).toInt()
          val _tmpDeadline: String?
          if (_stmt.isNull(_columnIndexOfDeadline)) {
            _tmpDeadline = null
          } else {
            _tmpDeadline = _stmt.getText(_columnIndexOfDeadline)
          }
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpSpentMinutes: Int
          _tmpSpentMinutes = _stmt.getLong(_columnIndexOfSpentMinutes).toInt()
          val _tmpNextStep: String
          _tmpNextStep = _stmt.getText(_columnIndexOfNextStep)
          val _tmpWarranty: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfWarranty).toInt()
          _tmpWarranty = _tmp != 0
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _item =
              WorkOrder(_tmpId,_tmpClient,_tmpTitle,_tmpDescription,_tmpLocation,_tmpStatus,_tmpPriority,_tmpUrgency,_tmpDeadline,_tmpEstimatedMinutes,_tmpSpentMinutes,_tmpNextStep,_tmpWarranty,_tmpNotes,_tmpCreatedAt,_tmpUpdatedAt,_tmpVersion)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot version of observeMoney, with obligations sorted by due date (nulls last) and their
   * money entries attached.
   */
  public override suspend fun allMoney(): List<MoneyAccount> {
    val _sql: String = "SELECT * FROM obligations ORDER BY dueDate IS NULL, dueDate"
    // Runs in a read transaction so that the obligation rows and the money_entries batch come from
    // the same database state.
    return performSuspending(__db, true, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfParty: Int = getColumnIndexOrThrow(_stmt, "party")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfAmountBani: Int = getColumnIndexOrThrow(_stmt, "amountBani")
        val _columnIndexOfDueDate: Int = getColumnIndexOrThrow(_stmt, "dueDate")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfMinimumBani: Int = getColumnIndexOrThrow(_stmt, "minimumBani")
        val _columnIndexOfArrangement: Int = getColumnIndexOrThrow(_stmt, "arrangement")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        // Keys are obligation ids, and each value is the list the batched fetch appends to.
        val _collectionEntries: ArrayMap<String, MutableList<MoneyEntry>> = ArrayMap()
        while (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfId)
          if (!_collectionEntries.containsKey(_tmpKey)) {
            _collectionEntries.put(_tmpKey, mutableListOf())
          }
        }
        _stmt.reset()
        __fetchRelationshipmoneyEntriesAsroGabrielZiuaCoreMoneyEntry(_connection, _collectionEntries)
        val _result: MutableList<MoneyAccount> = mutableListOf()
        while (_stmt.step()) {
          val _item: MoneyAccount
          val _tmpObligation: Obligation
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpParty: String
          _tmpParty = _stmt.getText(_columnIndexOfParty)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpAmountBani: Long
          _tmpAmountBani = _stmt.getLong(_columnIndexOfAmountBani)
          val _tmpDueDate: String?
          if (_stmt.isNull(_columnIndexOfDueDate)) {
            _tmpDueDate = null
          } else {
            _tmpDueDate = _stmt.getText(_columnIndexOfDueDate)
          }
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpPriority: Int
          _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
          val _tmpMinimumBani: Long
          _tmpMinimumBani = _stmt.getLong(_columnIndexOfMinimumBani)
          val _tmpArrangement: String
          _tmpArrangement = _stmt.getText(_columnIndexOfArrangement)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _tmpObligation =
              Obligation(_tmpId,_tmpKind,_tmpParty,_tmpDescription,_tmpAmountBani,_tmpDueDate,_tmpWorkOrderId,_tmpCurrency,_tmpPriority,_tmpMinimumBani,_tmpArrangement,_tmpNotes,_tmpCreatedAt,_tmpVersion)
          val _tmpEntriesCollection: MutableList<MoneyEntry>
          val _tmpKey_1: String
          _tmpKey_1 = _stmt.getText(_columnIndexOfId)
          _tmpEntriesCollection = _collectionEntries.getValue(_tmpKey_1)
          _item = MoneyAccount(_tmpObligation,_tmpEntriesCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits all focus rows whenever daily_focus changes. There is no ORDER BY, so callers should not
   * rely on row order.
   */
  public override fun observeFocus(): Flow<List<DailyFocus>> {
    val _sql: String = "SELECT * FROM daily_focus"
    return createFlow(__db, false, arrayOf("daily_focus")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSlot: Int = getColumnIndexOrThrow(_stmt, "slot")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<DailyFocus> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyFocus
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpSlot: String
          _tmpSlot = _stmt.getText(_columnIndexOfSlot)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = DailyFocus(_tmpDate,_tmpSlot,_tmpEntityId,_tmpEntityType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of every focus row, unordered and unfiltered by date.
   */
  public override suspend fun allFocus(): List<DailyFocus> {
    val _sql: String = "SELECT * FROM daily_focus"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfSlot: Int = getColumnIndexOrThrow(_stmt, "slot")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<DailyFocus> = mutableListOf()
        while (_stmt.step()) {
          val _item: DailyFocus
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpSlot: String
          _tmpSlot = _stmt.getText(_columnIndexOfSlot)
          val _tmpEntityId: String
          _tmpEntityId = _stmt.getText(_columnIndexOfEntityId)
          val _tmpEntityType: String
          _tmpEntityType = _stmt.getText(_columnIndexOfEntityType)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = DailyFocus(_tmpDate,_tmpSlot,_tmpEntityId,_tmpEntityType,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the settings row, or null while none has been saved yet. Each change to
   * planning_settings triggers a new emission.
   */
  public override fun observeSettings(): Flow<PlanningSettings?> {
    // Settings live in a single row with id 1. Rows with any other id are never read here.
    val _sql: String = "SELECT * FROM planning_settings WHERE id = 1"
    return createFlow(__db, false, arrayOf("planning_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartHour: Int = getColumnIndexOrThrow(_stmt, "startHour")
        val _columnIndexOfEndHour: Int = getColumnIndexOrThrow(_stmt, "endHour")
        val _columnIndexOfBreakMinutes: Int = getColumnIndexOrThrow(_stmt, "breakMinutes")
        val _columnIndexOfNotifications: Int = getColumnIndexOrThrow(_stmt, "notifications")
        val _columnIndexOfLeadMinutes: Int = getColumnIndexOrThrow(_stmt, "leadMinutes")
        val _columnIndexOfQuietStart: Int = getColumnIndexOrThrow(_stmt, "quietStart")
        val _columnIndexOfQuietEnd: Int = getColumnIndexOrThrow(_stmt, "quietEnd")
        val _columnIndexOfActivityReminders: Int = getColumnIndexOrThrow(_stmt, "activityReminders")
        val _columnIndexOfDailySummary: Int = getColumnIndexOrThrow(_stmt, "dailySummary")
        val _columnIndexOfMoneyReminders: Int = getColumnIndexOrThrow(_stmt, "moneyReminders")
        val _columnIndexOfPreventionReminder: Int = getColumnIndexOrThrow(_stmt, "preventionReminder")
        // Nullable result: null means no settings row exists yet, so callers must supply their own
        // defaults.
        val _result: PlanningSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStartHour: Int
          _tmpStartHour = _stmt.getLong(_columnIndexOfStartHour).toInt()
          val _tmpEndHour: Int
          _tmpEndHour = _stmt.getLong(_columnIndexOfEndHour).toInt()
          val _tmpBreakMinutes: Int
          _tmpBreakMinutes = _stmt.getLong(_columnIndexOfBreakMinutes).toInt()
          val _tmpNotifications: Boolean
          // Each of the five boolean settings below uses its own integer temporary, and each is
          // true for any non-zero stored value.
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNotifications).toInt()
          _tmpNotifications = _tmp != 0
          val _tmpLeadMinutes: Int
          _tmpLeadMinutes = _stmt.getLong(_columnIndexOfLeadMinutes).toInt()
          val _tmpQuietStart: Int
          _tmpQuietStart = _stmt.getLong(_columnIndexOfQuietStart).toInt()
          val _tmpQuietEnd: Int
          _tmpQuietEnd = _stmt.getLong(_columnIndexOfQuietEnd).toInt()
          val _tmpActivityReminders: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivityReminders).toInt()
          _tmpActivityReminders = _tmp_1 != 0
          val _tmpDailySummary: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDailySummary).toInt()
          _tmpDailySummary = _tmp_2 != 0
          val _tmpMoneyReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfMoneyReminders).toInt()
          _tmpMoneyReminders = _tmp_3 != 0
          val _tmpPreventionReminder: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfPreventionReminder).toInt()
          _tmpPreventionReminder = _tmp_4 != 0
          _result =
              PlanningSettings(_tmpId,_tmpStartHour,_tmpEndHour,_tmpBreakMinutes,_tmpNotifications,_tmpLeadMinutes,_tmpQuietStart,_tmpQuietEnd,_tmpActivityReminders,_tmpDailySummary,_tmpMoneyReminders,_tmpPreventionReminder)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the id-1 settings row, or null if saveSettings has never run.
   */
  public override suspend fun settings(): PlanningSettings? {
    val _sql: String = "SELECT * FROM planning_settings WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfStartHour: Int = getColumnIndexOrThrow(_stmt, "startHour")
        val _columnIndexOfEndHour: Int = getColumnIndexOrThrow(_stmt, "endHour")
        val _columnIndexOfBreakMinutes: Int = getColumnIndexOrThrow(_stmt, "breakMinutes")
        val _columnIndexOfNotifications: Int = getColumnIndexOrThrow(_stmt, "notifications")
        val _columnIndexOfLeadMinutes: Int = getColumnIndexOrThrow(_stmt, "leadMinutes")
        val _columnIndexOfQuietStart: Int = getColumnIndexOrThrow(_stmt, "quietStart")
        val _columnIndexOfQuietEnd: Int = getColumnIndexOrThrow(_stmt, "quietEnd")
        val _columnIndexOfActivityReminders: Int = getColumnIndexOrThrow(_stmt, "activityReminders")
        val _columnIndexOfDailySummary: Int = getColumnIndexOrThrow(_stmt, "dailySummary")
        val _columnIndexOfMoneyReminders: Int = getColumnIndexOrThrow(_stmt, "moneyReminders")
        val _columnIndexOfPreventionReminder: Int = getColumnIndexOrThrow(_stmt, "preventionReminder")
        val _result: PlanningSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpStartHour: Int
          _tmpStartHour = _stmt.getLong(_columnIndexOfStartHour).toInt()
          val _tmpEndHour: Int
          _tmpEndHour = _stmt.getLong(_columnIndexOfEndHour).toInt()
          val _tmpBreakMinutes: Int
          _tmpBreakMinutes = _stmt.getLong(_columnIndexOfBreakMinutes).toInt()
          val _tmpNotifications: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfNotifications).toInt()
          _tmpNotifications = _tmp != 0
          val _tmpLeadMinutes: Int
          _tmpLeadMinutes = _stmt.getLong(_columnIndexOfLeadMinutes).toInt()
          val _tmpQuietStart: Int
          _tmpQuietStart = _stmt.getLong(_columnIndexOfQuietStart).toInt()
          val _tmpQuietEnd: Int
          _tmpQuietEnd = _stmt.getLong(_columnIndexOfQuietEnd).toInt()
          val _tmpActivityReminders: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfActivityReminders).toInt()
          _tmpActivityReminders = _tmp_1 != 0
          val _tmpDailySummary: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDailySummary).toInt()
          _tmpDailySummary = _tmp_2 != 0
          val _tmpMoneyReminders: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfMoneyReminders).toInt()
          _tmpMoneyReminders = _tmp_3 != 0
          val _tmpPreventionReminder: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfPreventionReminder).toInt()
          _tmpPreventionReminder = _tmp_4 != 0
          _result =
              PlanningSettings(_tmpId,_tmpStartHour,_tmpEndHour,_tmpBreakMinutes,_tmpNotifications,_tmpLeadMinutes,_tmpQuietStart,_tmpQuietEnd,_tmpActivityReminders,_tmpDailySummary,_tmpMoneyReminders,_tmpPreventionReminder)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every recurrence rule, both enabled and disabled, ordered by startDate, with id breaking
   * ties. This gives rules that share a start date a stable order across emissions.
   */
  public override fun observeRecurrences(): Flow<List<RecurrenceRule>> {
    val _sql: String = "SELECT * FROM recurrence_rules ORDER BY startDate, id"
    return createFlow(__db, false, arrayOf("recurrence_rules")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActivityType: Int = getColumnIndexOrThrow(_stmt, "activityType")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfIntervalWeeks: Int = getColumnIndexOrThrow(_stmt, "intervalWeeks")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<RecurrenceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurrenceRule
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActivityType: String
          _tmpActivityType = _stmt.getText(_columnIndexOfActivityType)
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpIntervalWeeks: Int
          _tmpIntervalWeeks = _stmt.getLong(_columnIndexOfIntervalWeeks).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          // enabled is stored as an integer. stopRecurrence writes 0 here, and that row then reads
          // back as false.
          _tmpEnabled = _tmp != 0
          _item =
              RecurrenceRule(_tmpId,_tmpTitle,_tmpCategory,_tmpPerson,_tmpNotes,_tmpActivityType,_tmpWorkOrderId,_tmpEstimatedMinutes,_tmpStartDate,_tmpTime,_tmpZoneId,_tmpIntervalWeeks,_tmpEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot list of all rules in the same startDate, id order. Disabled rules are included, so
   * callers filter on enabled themselves.
   */
  public override suspend fun allRecurrences(): List<RecurrenceRule> {
    val _sql: String = "SELECT * FROM recurrence_rules ORDER BY startDate, id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPerson: Int = getColumnIndexOrThrow(_stmt, "person")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfActivityType: Int = getColumnIndexOrThrow(_stmt, "activityType")
        val _columnIndexOfWorkOrderId: Int = getColumnIndexOrThrow(_stmt, "workOrderId")
        val _columnIndexOfEstimatedMinutes: Int = getColumnIndexOrThrow(_stmt, "estimatedMinutes")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "startDate")
        val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfIntervalWeeks: Int = getColumnIndexOrThrow(_stmt, "intervalWeeks")
        val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
        val _result: MutableList<RecurrenceRule> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurrenceRule
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPerson: String
          _tmpPerson = _stmt.getText(_columnIndexOfPerson)
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpActivityType: String
          _tmpActivityType = _stmt.getText(_columnIndexOfActivityType)
          val _tmpWorkOrderId: String?
          if (_stmt.isNull(_columnIndexOfWorkOrderId)) {
            _tmpWorkOrderId = null
          } else {
            _tmpWorkOrderId = _stmt.getText(_columnIndexOfWorkOrderId)
          }
          val _tmpEstimatedMinutes: Int
          _tmpEstimatedMinutes = _stmt.getLong(_columnIndexOfEstimatedMinutes).toInt()
          val _tmpStartDate: String
          _tmpStartDate = _stmt.getText(_columnIndexOfStartDate)
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpIntervalWeeks: Int
          _tmpIntervalWeeks = _stmt.getLong(_columnIndexOfIntervalWeeks).toInt()
          val _tmpEnabled: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
          _tmpEnabled = _tmp != 0
          _item =
              RecurrenceRule(_tmpId,_tmpTitle,_tmpCategory,_tmpPerson,_tmpNotes,_tmpActivityType,_tmpWorkOrderId,_tmpEstimatedMinutes,_tmpStartDate,_tmpTime,_tmpZoneId,_tmpIntervalWeeks,_tmpEnabled)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every recorded occurrence across all rules, unordered, whenever recurrence_occurrences
   * changes.
   */
  public override fun observeOccurrences(): Flow<List<RecurrenceOccurrence>> {
    val _sql: String = "SELECT * FROM recurrence_occurrences"
    return createFlow(__db, false, arrayOf("recurrence_occurrences")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "ruleId")
        val _columnIndexOfOriginalDate: Int = getColumnIndexOrThrow(_stmt, "originalDate")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _result: MutableList<RecurrenceOccurrence> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurrenceOccurrence
          val _tmpRuleId: String
          _tmpRuleId = _stmt.getText(_columnIndexOfRuleId)
          val _tmpOriginalDate: String
          _tmpOriginalDate = _stmt.getText(_columnIndexOfOriginalDate)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          _item = RecurrenceOccurrence(_tmpRuleId,_tmpOriginalDate,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every occurrence recorded for one rule, or an empty list if there are none. There is
   * no ORDER BY, so the order is unspecified.
   */
  public override suspend fun occurrences(id: String): List<RecurrenceOccurrence> {
    val _sql: String = "SELECT * FROM recurrence_occurrences WHERE ruleId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "ruleId")
        val _columnIndexOfOriginalDate: Int = getColumnIndexOrThrow(_stmt, "originalDate")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _result: MutableList<RecurrenceOccurrence> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecurrenceOccurrence
          val _tmpRuleId: String
          _tmpRuleId = _stmt.getText(_columnIndexOfRuleId)
          val _tmpOriginalDate: String
          _tmpOriginalDate = _stmt.getText(_columnIndexOfOriginalDate)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          _item = RecurrenceOccurrence(_tmpRuleId,_tmpOriginalDate,_tmpTaskId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds which rule and original date produced the given task. If several occurrences share the
   * taskId, only the first row read is returned.
   */
  public override suspend fun occurrenceForTask(id: String): RecurrenceOccurrence? {
    val _sql: String = "SELECT * FROM recurrence_occurrences WHERE taskId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfRuleId: Int = getColumnIndexOrThrow(_stmt, "ruleId")
        val _columnIndexOfOriginalDate: Int = getColumnIndexOrThrow(_stmt, "originalDate")
        val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
        val _result: RecurrenceOccurrence?
        if (_stmt.step()) {
          val _tmpRuleId: String
          _tmpRuleId = _stmt.getText(_columnIndexOfRuleId)
          val _tmpOriginalDate: String
          _tmpOriginalDate = _stmt.getText(_columnIndexOfOriginalDate)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          _result = RecurrenceOccurrence(_tmpRuleId,_tmpOriginalDate,_tmpTaskId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the delivery record for a notification key, or null if it has not been recorded or has
   * been removed or pruned.
   */
  public override suspend fun delivery(key: String): NotificationDelivery? {
    // key is wrapped in backticks because KEY is a keyword in SQLite's grammar. Quoting it keeps
    // the parser treating it as a column name.
    val _sql: String = "SELECT * FROM notification_deliveries WHERE `key` = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfDeliveredAt: Int = getColumnIndexOrThrow(_stmt, "deliveredAt")
        val _result: NotificationDelivery?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpDeliveredAt: Long
          _tmpDeliveredAt = _stmt.getLong(_columnIndexOfDeliveredAt)
          _result = NotificationDelivery(_tmpKey,_tmpDeliveredAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes, for one date, every focus row that either occupies the given slot or points at the
   * given entity. Rows on other dates are untouched.
   */
  public override suspend fun clearFocus(
    date: String,
    slot: String,
    entityType: String,
    entityId: String,
  ): Unit {
    // Example: on date d, rows (slot M, task t1) and (slot E, task t2) exist. clearFocus(d, M,
    // task, t2) deletes both rows, the first because its slot matches and the second because its
    // entity matches.
    val _sql: String = "DELETE FROM daily_focus WHERE date = ? AND (slot = ? OR (entityType = ? AND entityId = ?))"
    // Runs in a write transaction, so concurrent readers never observe the delete half-done.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, date)
        _argIndex = 2
        _stmt.bindText(_argIndex, slot)
        _argIndex = 3
        _stmt.bindText(_argIndex, entityType)
        _argIndex = 4
        _stmt.bindText(_argIndex, entityId)
        // A DELETE finishes in one step call, and the number of removed rows is not returned.
        // Deleting nothing is not an error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Disables a rule rather than deleting it. The rule row and its recorded occurrences remain and
   * are still returned by the rule and occurrence queries.
   */
  public override suspend fun stopRecurrence(id: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "UPDATE recurrence_rules SET enabled = 0 WHERE id = ?"
    // use closes the statement when the block exits, whether normally or by an exception.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Deletes the task row by id. An unknown id deletes nothing and raises no error. Whether the
   * task's schedule entries are removed too depends on the table's foreign keys.
   */
  public override suspend fun deleteTask(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM tasks WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * Removes one delivery record, so a later delivery(key) call returns null for that key.
   */
  public override suspend fun removeDelivery(key: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM notification_deliveries WHERE `key` = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, key)
      _stmt.step()
    }
  }

  /**
   * Deletes every delivery older than the cutoff. The comparison is strict, so with before=1000 a
   * row delivered at 999 is deleted and one delivered at 1000 is kept.
   */
  public override suspend fun pruneDeliveries(before: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM notification_deliveries WHERE deliveredAt < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The cutoff is bound as a 64-bit integer and compared numerically with deliveredAt, in
      // whatever time unit the caller stores.
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    }
  }

  /**
   * Fills the lists in _map with schedule entries whose taskId matches a key in the map. Callers
   * pre-register every key, and this method appends to the existing lists rather than creating new
   * ones.
   */
  private fun __fetchRelationshipscheduleEntriesAsroGabrielZiuaCoreScheduleEntry(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<ScheduleEntry>>) {
    val __mapKeySet: Set<String> = _map.keys
    // Nothing to load when there are no parent rows. Returning early also avoids building an empty
    // IN () clause.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay under SQLite's bound-variable limit
    if (_map.size > 999) {
      // recursiveFetchArrayMap splits the map into pieces of at most 999 keys and calls this
      // method again for each piece. The pieces hold the same list objects, so the appended
      // entries end up in the caller's lists.
      recursiveFetchArrayMap(_map, true) { `_tmpMap` ->
        __fetchRelationshipscheduleEntriesAsroGabrielZiuaCoreScheduleEntry(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Columns are listed explicitly in a fixed order so that the positions 0 to 5 used below are
    // known without a name lookup per column.
    _stringBuilder.append("SELECT `id`,`taskId`,`date`,`time`,`zoneId`,`version` FROM `schedule_entries` WHERE `taskId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // appendPlaceholders writes one ? per key, separated by commas. For 3 keys the finished SQL
    // ends with IN (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Keys are bound in the set's iteration order to positions 1 through n, matching the n
    // placeholders. Which key is bound where does not matter for an IN list.
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // getColumnIndex returns -1 instead of throwing when the column is absent. In that case no
      // rows can be grouped, and the lists are left as they are.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "taskId")
      if (_itemKeyIndex == -1) {
        return
      }
      // These positions follow the SELECT list above and must change together with it.
      val _columnIndexOfId: Int = 0
      val _columnIndexOfTaskId: Int = 1
      val _columnIndexOfDate: Int = 2
      val _columnIndexOfTime: Int = 3
      val _columnIndexOfZoneId: Int = 4
      val _columnIndexOfVersion: Int = 5
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Looks up the list for this row's taskId. A key not in the map yields null, and that row
        // is skipped.
        val _tmpRelation: MutableList<ScheduleEntry>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: ScheduleEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTaskId: String
          _tmpTaskId = _stmt.getText(_columnIndexOfTaskId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpTime: String?
          if (_stmt.isNull(_columnIndexOfTime)) {
            _tmpTime = null
          } else {
            _tmpTime = _stmt.getText(_columnIndexOfTime)
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          _item_1 = ScheduleEntry(_tmpId,_tmpTaskId,_tmpDate,_tmpTime,_tmpZoneId,_tmpVersion)
          // Entries are appended in the order SQLite returns them. The query has no ORDER BY, so
          // the order within a task's list is unspecified.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Same batching scheme as the schedule fetch, but it groups money_entries rows under their
   * obligationId into the caller's pre-registered lists.
   */
  private fun __fetchRelationshipmoneyEntriesAsroGabrielZiuaCoreMoneyEntry(_connection:
      SQLiteConnection, _map: ArrayMap<String, MutableList<MoneyEntry>>) {
    val __mapKeySet: Set<String> = _map.keys
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Large key sets are fetched in chunks to stay under SQLite's bound-variable limit
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { `_tmpMap` ->
        __fetchRelationshipmoneyEntriesAsroGabrielZiuaCoreMoneyEntry(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Selects exactly the six MoneyEntry columns in constructor order. The fixed indices 0 to 5
    // below depend on this order.
    _stringBuilder.append("SELECT `id`,`obligationId`,`amountBani`,`date`,`requestId`,`createdAt` FROM `money_entries` WHERE `obligationId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // One placeholder per obligation id. For 2 ids the SQL ends with IN (?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item: String in __mapKeySet) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // A -1 here means the grouping column is missing, and the method returns without adding
      // entries.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "obligationId")
      if (_itemKeyIndex == -1) {
        return
      }
      val _columnIndexOfId: Int = 0
      val _columnIndexOfObligationId: Int = 1
      val _columnIndexOfAmountBani: Int = 2
      val _columnIndexOfDate: Int = 3
      val _columnIndexOfRequestId: Int = 4
      val _columnIndexOfCreatedAt: Int = 5
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_itemKeyIndex)
        // Only rows whose obligationId is one of the requested keys are kept.
        val _tmpRelation: MutableList<MoneyEntry>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: MoneyEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpObligationId: String
          _tmpObligationId = _stmt.getText(_columnIndexOfObligationId)
          val _tmpAmountBani: Long
          // Each entry's amount keeps its full 64-bit value. Summing a list in memory should
          // therefore give the same total as settled, as long as it covers all of that
          // obligation's entries.
          _tmpAmountBani = _stmt.getLong(_columnIndexOfAmountBani)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpRequestId: String
          _tmpRequestId = _stmt.getText(_columnIndexOfRequestId)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item_1 =
              MoneyEntry(_tmpId,_tmpObligationId,_tmpAmountBani,_tmpDate,_tmpRequestId,_tmpCreatedAt)
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters returns an empty list because every column maps directly to a String,
   * Long, Int or Boolean, so no type converter classes are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

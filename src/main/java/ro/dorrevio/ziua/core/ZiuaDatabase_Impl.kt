/*
 * Defines the database that backs the app's work orders, tasks, schedule, money obligations,
 * recurrence, notifications and assistant chat, holding thirteen tables in all. When Room opens
 * the file it asks createOpenDelegate for a delegate. On a new file the delegate builds every
 * table, index and foreign key, and records an identity hash. On an existing file it checks that
 * each table on disk matches what the entities expect, after any migrations have run. Each time a
 * connection opens, foreign key enforcement is switched on and change tracking is set up. The same
 * thirteen table names are repeated in the create, drop, validation, invalidation and clear lists,
 * so adding or renaming a table means editing each list, along with the schema version and
 * identity hash.
 */
package ro.dorrevio.ziua.core

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

/**
 * Concrete database class; callers get the two DAOs through dao() and assistantDao(), and Room
 * drives the other overrides while building, opening, migrating and clearing the database.
 */
internal class ZiuaDatabase_Impl : ZiuaDatabase() {
  /**
   * Built on the first dao() call and reused for the life of this database object; Kotlin's
   * default lazy mode is synchronized, so threads racing on the first call still share one
   * instance.
   */
  private val _ziuaDao: Lazy<ZiuaDao> = lazy {
    ZiuaDao_Impl(this)
  }

  /**
   * Same lazy pattern for the assistant DAO: one instance per database object, created only when
   * assistantDao() is first called.
   */
  private val _assistantDao: Lazy<AssistantDao> = lazy {
    AssistantDao_Impl(this)
  }

  /**
   * Builds the delegate Room uses to create, check and migrate the file; the integer passed in is
   * the schema version Room compares with the file's stored version to decide between creating,
   * migrating or opening as is.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first hash string must equal the one written into room_master_table in createAllTables,
    // because Room compares the stored hash with this value on later opens; the strings are
    // treated as opaque here.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4, "197058547239a83205954cdb3d749f80", "ebfad04ceea2d4c374f42d4d1accac3d") {
      // Runs on a file with no schema; every statement uses IF NOT EXISTS, so a rerun over tables
      // that already exist leaves them untouched.
      public override fun createAllTables(connection: SQLiteConnection) {
        // work_orders has no foreign keys of its own but is the parent of tasks and obligations,
        // and both reference it with ON DELETE RESTRICT. A work order that still has tasks or
        // obligations pointing at it cannot be deleted while foreign keys are enforced.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `work_orders` (`id` TEXT NOT NULL, `client` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `location` TEXT NOT NULL, `status` TEXT NOT NULL, `priority` INTEGER NOT NULL, `urgency` INTEGER NOT NULL, `deadline` TEXT, `estimatedMinutes` INTEGER NOT NULL, `spentMinutes` INTEGER NOT NULL, `nextStep` TEXT NOT NULL, `warranty` INTEGER NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // workOrderId is nullable, so a task may stand alone; a NULL value skips the foreign key
        // check, while a non-NULL value must match an existing work_orders id. Deleting a
        // referenced work order is refused (RESTRICT) rather than cascading.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `workOrderId` TEXT, `category` TEXT NOT NULL, `person` TEXT NOT NULL, `notes` TEXT NOT NULL, `activityType` TEXT NOT NULL, `estimatedMinutes` INTEGER NOT NULL, `completedAt` INTEGER, `createdAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`workOrderId`) REFERENCES `work_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Non-unique index on the foreign key column, so many tasks may share a work order; it
        // also lets SQLite find child rows quickly when it checks the RESTRICT rule on a work
        // order delete.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_tasks_workOrderId` ON `tasks` (`workOrderId`)")
        // schedule_entries depends on tasks with ON DELETE CASCADE: deleting a task removes its
        // schedule entry automatically. time is the only nullable column, so an entry can carry a
        // date without a time.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `schedule_entries` (`id` TEXT NOT NULL, `taskId` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT, `zoneId` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique on taskId, so a task has at most one schedule entry; inserting a second row for
        // the same task violates this constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_schedule_entries_taskId` ON `schedule_entries` (`taskId`)")
        // Plain index on date; many entries may share one date, and queries that filter or sort by
        // date can use it.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_schedule_entries_date` ON `schedule_entries` (`date`)")
        // Amounts are kept as INTEGER columns (amountBani, minimumBani) rather than floating
        // point. Linking to a work order is optional (nullable workOrderId), and RESTRICT blocks
        // deleting a work order that obligations still reference.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `obligations` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `party` TEXT NOT NULL, `description` TEXT NOT NULL, `amountBani` INTEGER NOT NULL, `dueDate` TEXT, `workOrderId` TEXT, `currency` TEXT NOT NULL, `priority` INTEGER NOT NULL, `minimumBani` INTEGER NOT NULL, `arrangement` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`workOrderId`) REFERENCES `work_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Index on the optional work order link, used both for lookups and for the RESTRICT check
        // when a work order is deleted.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_obligations_workOrderId` ON `obligations` (`workOrderId`)")
        // Every money entry must belong to an obligation (obligationId NOT NULL). RESTRICT means
        // an obligation that has recorded entries cannot be deleted until those entries are
        // removed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `money_entries` (`id` TEXT NOT NULL, `obligationId` TEXT NOT NULL, `amountBani` INTEGER NOT NULL, `date` TEXT NOT NULL, `requestId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`obligationId`) REFERENCES `obligations`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        // Non-unique: one obligation may have any number of money entries.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_money_entries_obligationId` ON `money_entries` (`obligationId`)")
        // Unique requestId: a second money entry with the same requestId is rejected by the
        // database, so a repeated request carrying the same id cannot record the amount twice.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_money_entries_requestId` ON `money_entries` (`requestId`)")
        // action_log has no foreign keys; entityId is stored as plain text and is not checked
        // against any table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `action_log` (`id` TEXT NOT NULL, `requestId` TEXT NOT NULL, `action` TEXT NOT NULL, `entityId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Unique requestId, matching money_entries: each requestId can appear in the log once, and
        // a duplicate insert fails the constraint.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_action_log_requestId` ON `action_log` (`requestId`)")
        // Composite primary key (date, slot): each slot on a given date holds one row. createdAt
        // is the only column in the schema with a SQL default, so an insert that leaves it out
        // stores 0; the validation below expects the same default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_focus` (`date` TEXT NOT NULL, `slot` TEXT NOT NULL, `entityId` TEXT NOT NULL, `entityType` TEXT NOT NULL, `createdAt` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`date`, `slot`))")
        // Unique over (date, entityType, entityId): the same entity cannot fill two slots on one
        // date; putting one entity into slot A and then slot B on the same date violates this
        // index.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_focus_date_entityType_entityId` ON `daily_focus` (`date`, `entityType`, `entityId`)")
        // Non-unique index led by entityType then entityId, for finding an entity's focus rows
        // across all dates; its column order differs from the unique index above, which is led by
        // date.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_focus_entityType_entityId` ON `daily_focus` (`entityType`, `entityId`)")
        // planning_settings is keyed by an INTEGER id with no DEFAULT, so callers must supply it;
        // all other columns are NOT NULL integers and must be written on insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `planning_settings` (`id` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `endHour` INTEGER NOT NULL, `breakMinutes` INTEGER NOT NULL, `notifications` INTEGER NOT NULL, `leadMinutes` INTEGER NOT NULL, `quietStart` INTEGER NOT NULL, `quietEnd` INTEGER NOT NULL, `activityReminders` INTEGER NOT NULL, `dailySummary` INTEGER NOT NULL, `moneyReminders` INTEGER NOT NULL, `preventionReminder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // recurrence_rules stores a nullable workOrderId but declares no foreign key for it, so
        // the database does not check that value against work_orders.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recurrence_rules` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `person` TEXT NOT NULL, `notes` TEXT NOT NULL, `activityType` TEXT NOT NULL, `workOrderId` TEXT, `estimatedMinutes` INTEGER NOT NULL, `startDate` TEXT NOT NULL, `time` TEXT, `zoneId` TEXT NOT NULL, `intervalWeeks` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Composite key (ruleId, originalDate): a rule has at most one occurrence per original
        // date. Deleting a rule that still has occurrences is refused (RESTRICT), while deleting a
        // task removes its occurrence row (CASCADE).
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recurrence_occurrences` (`ruleId` TEXT NOT NULL, `originalDate` TEXT NOT NULL, `taskId` TEXT NOT NULL, PRIMARY KEY(`ruleId`, `originalDate`), FOREIGN KEY(`ruleId`) REFERENCES `recurrence_rules`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Unique taskId: a task can be the occurrence of at most one rule and date.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recurrence_occurrences_taskId` ON `recurrence_occurrences` (`taskId`)")
        // Keyed by key alone, so a given key can be recorded once; a second insert with the same
        // key hits the primary key constraint.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_deliveries` (`key` TEXT NOT NULL, `deliveredAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
        // chat_messages and ai_proposals have no foreign keys or extra indices; any ordering by
        // createdAt has to be done in queries, with no index to support it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` TEXT NOT NULL, `role` TEXT NOT NULL, `body` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // ai_proposals rows hold their own createdAt and expiresAt timestamps; nothing in the
        // schema removes expired rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_proposals` (`id` TEXT NOT NULL, `tool` TEXT NOT NULL, `arguments` TEXT NOT NULL, `preview` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // Room's bookkeeping table: a single row holds the identity hash of the schema that built
        // the file.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on the fixed id 42 overwrites that single row instead of adding
        // another. The hash written here is the same string given as the first hash to the
        // delegate above, so the file matches on the next open.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '197058547239a83205954cdb3d749f80')")
      }

      // Drops the thirteen entity tables; IF EXISTS keeps a missing table from raising an error.
      // Their indices are dropped along with the tables in SQLite, and room_master_table is not
      // touched here.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `work_orders`")
        connection.execSQL("DROP TABLE IF EXISTS `tasks`")
        connection.execSQL("DROP TABLE IF EXISTS `schedule_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `obligations`")
        connection.execSQL("DROP TABLE IF EXISTS `money_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `action_log`")
        connection.execSQL("DROP TABLE IF EXISTS `daily_focus`")
        connection.execSQL("DROP TABLE IF EXISTS `planning_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `recurrence_rules`")
        connection.execSQL("DROP TABLE IF EXISTS `recurrence_occurrences`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_deliveries`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `ai_proposals`")
      }

      // Nothing extra runs after the tables are created, so every table, planning_settings
      // included, starts empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs each time the database is opened, after creation or migration.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the change tracking used by the InvalidationTracker from
        // createInvalidationTracker, so observers of these tables hear about writes made through
        // this connection.
        internalInitInvalidationTracker(connection)
      }

      // Before migrations run, removes any full-text-search sync triggers so they cannot
      // interfere; the schema built in createAllTables declares no such tables.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No post-migration work; validation of the migrated schema happens in onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks tables one by one in a fixed order: it builds the expected TableInfo, reads the
      // actual one from the connection with read, and compares them. The first mismatch returns
      // false with a message, so a report names only that table even if later ones also differ.
      // Room treats a false result as a failed schema check and does not open the database.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsWorkOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type affinity, NOT NULL flag, position in the primary key
        // (1 for the sole key column, 0 for columns outside the key), SQL default text, and where
        // the definition came from.
        _columnsWorkOrders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("client", TableInfo.Column("client", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("urgency", TableInfo.Column("urgency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // deadline is the only nullable work_orders column, matching the TEXT column without NOT
        // NULL in createAllTables.
        _columnsWorkOrders.put("deadline", TableInfo.Column("deadline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("estimatedMinutes", TableInfo.Column("estimatedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("spentMinutes", TableInfo.Column("spentMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("nextStep", TableInfo.Column("nextStep", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("warranty", TableInfo.Column("warranty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWorkOrders.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets stay empty because work_orders declares no foreign keys or indices; if one
        // appeared on disk, the comparison below would fail.
        val _foreignKeysWorkOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWorkOrders: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWorkOrders: TableInfo = TableInfo("work_orders", _columnsWorkOrders, _foreignKeysWorkOrders, _indicesWorkOrders)
        // Reads the table's columns, foreign keys and indices as they actually exist in the open
        // file.
        val _existingWorkOrders: TableInfo = read(connection, "work_orders")
        // Any difference in name, columns, foreign keys or indices between expectation and disk
        // fails validation at this point.
        if (!_infoWorkOrders.equals(_existingWorkOrders)) {
          // The message names the table and its entity class, then prints the expected and found
          // TableInfo so the two can be compared side by side.
          return RoomOpenDelegate.ValidationResult(false, """
              |work_orders(ro.dorrevio.ziua.core.WorkOrder).
              | Expected:
              |""".trimMargin() + _infoWorkOrders + """
              |
              | Found:
              |""".trimMargin() + _existingWorkOrders)
        }
        // tasks expectations must mirror the CREATE TABLE above exactly, including the nullable
        // workOrderId and completedAt.
        val _columnsTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTasks.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("workOrderId", TableInfo.Column("workOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("person", TableInfo.Column("person", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("activityType", TableInfo.Column("activityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("estimatedMinutes", TableInfo.Column("estimatedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("completedAt", TableInfo.Column("completedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTasks.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns; the strings must match the SQL text, so RESTRICT here
        // pairs with ON DELETE RESTRICT in createAllTables.
        _foreignKeysTasks.add(TableInfo.ForeignKey("work_orders", "RESTRICT", "NO ACTION", listOf("workOrderId"), listOf("id")))
        val _indicesTasks: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are name, unique flag, columns and sort orders; ASC is what SQLite
        // reports for columns declared without an explicit order.
        _indicesTasks.add(TableInfo.Index("index_tasks_workOrderId", false, listOf("workOrderId"), listOf("ASC")))
        val _infoTasks: TableInfo = TableInfo("tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks)
        val _existingTasks: TableInfo = read(connection, "tasks")
        if (!_infoTasks.equals(_existingTasks)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tasks(ro.dorrevio.ziua.core.Task).
              | Expected:
              |""".trimMargin() + _infoTasks + """
              |
              | Found:
              |""".trimMargin() + _existingTasks)
        }
        // schedule_entries expectations: every column is NOT NULL except time.
        val _columnsScheduleEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsScheduleEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduleEntries.put("taskId", TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduleEntries.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduleEntries.put("time", TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduleEntries.put("zoneId", TableInfo.Column("zoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsScheduleEntries.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysScheduleEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // CASCADE must match the ON DELETE CASCADE clause; changing one side without the other
        // makes validation fail on the next open.
        _foreignKeysScheduleEntries.add(TableInfo.ForeignKey("tasks", "CASCADE", "NO ACTION", listOf("taskId"), listOf("id")))
        val _indicesScheduleEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        // The unique flag true corresponds to CREATE UNIQUE INDEX; the date index on the next line
        // is expected to be non-unique.
        _indicesScheduleEntries.add(TableInfo.Index("index_schedule_entries_taskId", true, listOf("taskId"), listOf("ASC")))
        _indicesScheduleEntries.add(TableInfo.Index("index_schedule_entries_date", false, listOf("date"), listOf("ASC")))
        val _infoScheduleEntries: TableInfo = TableInfo("schedule_entries", _columnsScheduleEntries, _foreignKeysScheduleEntries, _indicesScheduleEntries)
        val _existingScheduleEntries: TableInfo = read(connection, "schedule_entries")
        if (!_infoScheduleEntries.equals(_existingScheduleEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |schedule_entries(ro.dorrevio.ziua.core.ScheduleEntry).
              | Expected:
              |""".trimMargin() + _infoScheduleEntries + """
              |
              | Found:
              |""".trimMargin() + _existingScheduleEntries)
        }
        // obligations expectations: dueDate and workOrderId are the nullable columns.
        val _columnsObligations: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsObligations.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("party", TableInfo.Column("party", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("description", TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("amountBani", TableInfo.Column("amountBani", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("dueDate", TableInfo.Column("dueDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("workOrderId", TableInfo.Column("workOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("priority", TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("minimumBani", TableInfo.Column("minimumBani", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("arrangement", TableInfo.Column("arrangement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsObligations.put("version", TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysObligations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Expects the same RESTRICT link to work_orders that tasks has.
        _foreignKeysObligations.add(TableInfo.ForeignKey("work_orders", "RESTRICT", "NO ACTION", listOf("workOrderId"), listOf("id")))
        val _indicesObligations: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesObligations.add(TableInfo.Index("index_obligations_workOrderId", false, listOf("workOrderId"), listOf("ASC")))
        val _infoObligations: TableInfo = TableInfo("obligations", _columnsObligations, _foreignKeysObligations, _indicesObligations)
        val _existingObligations: TableInfo = read(connection, "obligations")
        if (!_infoObligations.equals(_existingObligations)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |obligations(ro.dorrevio.ziua.core.Obligation).
              | Expected:
              |""".trimMargin() + _infoObligations + """
              |
              | Found:
              |""".trimMargin() + _existingObligations)
        }
        // money_entries expectations: every column is NOT NULL, so every entry carries an
        // obligation, an amount, a date and a requestId.
        val _columnsMoneyEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMoneyEntries.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyEntries.put("obligationId", TableInfo.Column("obligationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyEntries.put("amountBani", TableInfo.Column("amountBani", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyEntries.put("date", TableInfo.Column("date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyEntries.put("requestId", TableInfo.Column("requestId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMoneyEntries.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMoneyEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // RESTRICT toward obligations, matching the SQL in createAllTables.
        _foreignKeysMoneyEntries.add(TableInfo.ForeignKey("obligations", "RESTRICT", "NO ACTION", listOf("obligationId"), listOf("id")))
        val _indicesMoneyEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMoneyEntries.add(TableInfo.Index("index_money_entries_obligationId", false, listOf("obligationId"), listOf("ASC")))
        // The requestId index must be unique on disk; a non-unique index with the same name would
        // still fail the comparison.
        _indicesMoneyEntries.add(TableInfo.Index("index_money_entries_requestId", true, listOf("requestId"), listOf("ASC")))
        val _infoMoneyEntries: TableInfo = TableInfo("money_entries", _columnsMoneyEntries, _foreignKeysMoneyEntries, _indicesMoneyEntries)
        val _existingMoneyEntries: TableInfo = read(connection, "money_entries")
        if (!_infoMoneyEntries.equals(_existingMoneyEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |money_entries(ro.dorrevio.ziua.core.MoneyEntry).
              | Expected:
              |""".trimMargin() + _infoMoneyEntries + """
              |
              | Found:
              |""".trimMargin() + _existingMoneyEntries)
        }
        // action_log has one unique index and no foreign keys.
        val _columnsActionLog: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsActionLog.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActionLog.put("requestId", TableInfo.Column("requestId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActionLog.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActionLog.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsActionLog.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysActionLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesActionLog: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesActionLog.add(TableInfo.Index("index_action_log_requestId", true, listOf("requestId"), listOf("ASC")))
        val _infoActionLog: TableInfo = TableInfo("action_log", _columnsActionLog, _foreignKeysActionLog, _indicesActionLog)
        val _existingActionLog: TableInfo = read(connection, "action_log")
        if (!_infoActionLog.equals(_existingActionLog)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |action_log(ro.dorrevio.ziua.core.ActionLog).
              | Expected:
              |""".trimMargin() + _infoActionLog + """
              |
              | Found:
              |""".trimMargin() + _existingActionLog)
        }
        // daily_focus expectations include a composite primary key and a column default.
        val _columnsDailyFocus: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Primary key positions 1 and 2 give date then slot, matching PRIMARY KEY(`date`, `slot`);
        // swapping them would fail the comparison.
        _columnsDailyFocus.put("date", TableInfo.Column("date", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyFocus.put("slot", TableInfo.Column("slot", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyFocus.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDailyFocus.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default is compared as SQL text, so "0" must stay in step with DEFAULT 0 in the
        // CREATE TABLE statement.
        _columnsDailyFocus.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDailyFocus: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDailyFocus: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique three-column index; the listed column order (date, entityType, entityId) must
        // match the SQL definition.
        _indicesDailyFocus.add(TableInfo.Index("index_daily_focus_date_entityType_entityId", true, listOf("date", "entityType", "entityId"), listOf("ASC", "ASC", "ASC")))
        // Non-unique two-column index, again compared column by column in order.
        _indicesDailyFocus.add(TableInfo.Index("index_daily_focus_entityType_entityId", false, listOf("entityType", "entityId"), listOf("ASC", "ASC")))
        val _infoDailyFocus: TableInfo = TableInfo("daily_focus", _columnsDailyFocus, _foreignKeysDailyFocus, _indicesDailyFocus)
        val _existingDailyFocus: TableInfo = read(connection, "daily_focus")
        if (!_infoDailyFocus.equals(_existingDailyFocus)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |daily_focus(ro.dorrevio.ziua.core.DailyFocus).
              | Expected:
              |""".trimMargin() + _infoDailyFocus + """
              |
              | Found:
              |""".trimMargin() + _existingDailyFocus)
        }
        // planning_settings is the only table here with an INTEGER primary key.
        val _columnsPlanningSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id has primary key position 1 and type INTEGER, matching PRIMARY KEY(`id`) on an INTEGER
        // column.
        _columnsPlanningSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("startHour", TableInfo.Column("startHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("endHour", TableInfo.Column("endHour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("breakMinutes", TableInfo.Column("breakMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("notifications", TableInfo.Column("notifications", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("leadMinutes", TableInfo.Column("leadMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("quietStart", TableInfo.Column("quietStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("quietEnd", TableInfo.Column("quietEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("activityReminders", TableInfo.Column("activityReminders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("dailySummary", TableInfo.Column("dailySummary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("moneyReminders", TableInfo.Column("moneyReminders", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlanningSettings.put("preventionReminder", TableInfo.Column("preventionReminder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlanningSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlanningSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlanningSettings: TableInfo = TableInfo("planning_settings", _columnsPlanningSettings, _foreignKeysPlanningSettings, _indicesPlanningSettings)
        val _existingPlanningSettings: TableInfo = read(connection, "planning_settings")
        if (!_infoPlanningSettings.equals(_existingPlanningSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |planning_settings(ro.dorrevio.ziua.core.PlanningSettings).
              | Expected:
              |""".trimMargin() + _infoPlanningSettings + """
              |
              | Found:
              |""".trimMargin() + _existingPlanningSettings)
        }
        // recurrence_rules expectations: no foreign keys, even though the table has a workOrderId
        // column.
        val _columnsRecurrenceRules: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecurrenceRules.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("person", TableInfo.Column("person", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("activityType", TableInfo.Column("activityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("workOrderId", TableInfo.Column("workOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("estimatedMinutes", TableInfo.Column("estimatedMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("startDate", TableInfo.Column("startDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("time", TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("zoneId", TableInfo.Column("zoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("intervalWeeks", TableInfo.Column("intervalWeeks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceRules.put("enabled", TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Left empty, so a foreign key on workOrderId present on disk would cause a mismatch.
        val _foreignKeysRecurrenceRules: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecurrenceRules: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecurrenceRules: TableInfo = TableInfo("recurrence_rules", _columnsRecurrenceRules, _foreignKeysRecurrenceRules, _indicesRecurrenceRules)
        val _existingRecurrenceRules: TableInfo = read(connection, "recurrence_rules")
        if (!_infoRecurrenceRules.equals(_existingRecurrenceRules)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recurrence_rules(ro.dorrevio.ziua.core.RecurrenceRule).
              | Expected:
              |""".trimMargin() + _infoRecurrenceRules + """
              |
              | Found:
              |""".trimMargin() + _existingRecurrenceRules)
        }
        // recurrence_occurrences expectations: two-column primary key and two foreign keys.
        val _columnsRecurrenceOccurrences: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // ruleId at key position 1 and originalDate at position 2 give the same key order as the
        // SQL.
        _columnsRecurrenceOccurrences.put("ruleId", TableInfo.Column("ruleId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceOccurrences.put("originalDate", TableInfo.Column("originalDate", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecurrenceOccurrences.put("taskId", TableInfo.Column("taskId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecurrenceOccurrences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The two foreign keys go in a set, so their order here does not matter; each one's action
        // strings still must match the SQL.
        _foreignKeysRecurrenceOccurrences.add(TableInfo.ForeignKey("recurrence_rules", "RESTRICT", "NO ACTION", listOf("ruleId"), listOf("id")))
        _foreignKeysRecurrenceOccurrences.add(TableInfo.ForeignKey("tasks", "CASCADE", "NO ACTION", listOf("taskId"), listOf("id")))
        val _indicesRecurrenceOccurrences: MutableSet<TableInfo.Index> = mutableSetOf()
        // Unique taskId index, so one task maps to at most one occurrence.
        _indicesRecurrenceOccurrences.add(TableInfo.Index("index_recurrence_occurrences_taskId", true, listOf("taskId"), listOf("ASC")))
        val _infoRecurrenceOccurrences: TableInfo = TableInfo("recurrence_occurrences", _columnsRecurrenceOccurrences, _foreignKeysRecurrenceOccurrences, _indicesRecurrenceOccurrences)
        val _existingRecurrenceOccurrences: TableInfo = read(connection, "recurrence_occurrences")
        if (!_infoRecurrenceOccurrences.equals(_existingRecurrenceOccurrences)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |recurrence_occurrences(ro.dorrevio.ziua.core.RecurrenceOccurrence).
              | Expected:
              |""".trimMargin() + _infoRecurrenceOccurrences + """
              |
              | Found:
              |""".trimMargin() + _existingRecurrenceOccurrences)
        }
        // notification_deliveries expectations: a text primary key and one timestamp column.
        val _columnsNotificationDeliveries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationDeliveries.put("key", TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationDeliveries.put("deliveredAt", TableInfo.Column("deliveredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationDeliveries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationDeliveries: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationDeliveries: TableInfo = TableInfo("notification_deliveries", _columnsNotificationDeliveries, _foreignKeysNotificationDeliveries, _indicesNotificationDeliveries)
        val _existingNotificationDeliveries: TableInfo = read(connection, "notification_deliveries")
        if (!_infoNotificationDeliveries.equals(_existingNotificationDeliveries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notification_deliveries(ro.dorrevio.ziua.core.NotificationDelivery).
              | Expected:
              |""".trimMargin() + _infoNotificationDeliveries + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationDeliveries)
        }
        // chat_messages expectations: four NOT NULL columns, no keys to other tables, no indices.
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("body", TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages)
        val _existingChatMessages: TableInfo = read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat_messages(ro.dorrevio.ziua.core.ChatMessage).
              | Expected:
              |""".trimMargin() + _infoChatMessages + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessages)
        }
        // ai_proposals expectations: eight NOT NULL columns, no foreign keys, no indices.
        val _columnsAiProposals: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAiProposals.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("tool", TableInfo.Column("tool", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("arguments", TableInfo.Column("arguments", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("preview", TableInfo.Column("preview", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("fingerprint", TableInfo.Column("fingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiProposals.put("expiresAt", TableInfo.Column("expiresAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAiProposals: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAiProposals: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAiProposals: TableInfo = TableInfo("ai_proposals", _columnsAiProposals, _foreignKeysAiProposals, _indicesAiProposals)
        val _existingAiProposals: TableInfo = read(connection, "ai_proposals")
        if (!_infoAiProposals.equals(_existingAiProposals)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ai_proposals(ro.dorrevio.ziua.core.AiProposal).
              | Expected:
              |""".trimMargin() + _infoAiProposals + """
              |
              | Found:
              |""".trimMargin() + _existingAiProposals)
        }
        // Reached only when all thirteen tables matched their expectations.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Sets up change notification over the same thirteen tables. Both maps are left empty because
   * the schema has no full-text-search shadow tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only tables named here can trigger observers; a new table left out of this list would never
    // notify anyone when its rows change.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "work_orders", "tasks", "schedule_entries", "obligations", "money_entries", "action_log", "daily_focus", "planning_settings", "recurrence_rules", "recurrence_occurrences", "notification_deliveries", "chat_messages", "ai_proposals")
  }

  /**
   * Deletes every row from the listed tables. The true argument tells the base class the schema
   * has foreign keys, so it handles foreign key checking during the clear.
   */
  public override fun clearAllTables() {
    super.performClear(true, "tasks", "obligations", "work_orders", "schedule_entries", "money_entries", "action_log", "daily_focus", "planning_settings", "recurrence_occurrences", "recurrence_rules", "notification_deliveries", "chat_messages", "ai_proposals")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * that every required converter was supplied when the database was built.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ZiuaDao::class, ZiuaDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssistantDao::class, AssistantDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because none of the auto-migrations needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns the auto-migrations from version 1 to 2 and from 2 to 3, in that order. The specs
   * argument is not read, since no spec classes are required.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(ZiuaDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(ZiuaDatabase_AutoMigration_2_3_Impl())
    return _autoMigrations
  }

  /**
   * Returns the same ZiuaDao_Impl instance on every call, creating it on first use.
   */
  public override fun dao(): ZiuaDao = _ziuaDao.value

  /**
   * Returns the same AssistantDao_Impl instance on every call, creating it on first use.
   */
  public override fun assistantDao(): AssistantDao = _assistantDao.value
}

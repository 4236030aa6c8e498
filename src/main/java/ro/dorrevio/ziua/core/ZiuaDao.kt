/*
 * Declares Room queries over the tasks, schedules, recurrences, occurrences, settings, works,
 * obligations, money, daily focus, delivery and action log tables. Methods that return Flow are
 * streams that Room re-emits when the queried table changes. Suspend methods are one-shot reads
 * and writes called from coroutines. Inserts marked REPLACE act as upserts on the primary key,
 * while the delivery and log inserts fail on a key conflict instead.
 */
package ro.dorrevio.ziua.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao interface ZiuaDao {
    /**
     * Maps rows of the tasks table to ScheduledTask, while task below maps the same table to Task.
     */
    @Query("SELECT * FROM tasks") fun observeTasks(): Flow<List<ScheduledTask>>
    @Query("SELECT * FROM tasks") suspend fun allTasks(): List<ScheduledTask>
    @Query("SELECT * FROM tasks WHERE id = :id") suspend fun task(id: String): Task?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertTask(value: Task)
    @Update suspend fun updateTask(value: Task)

    /**
     * LIMIT 1 returns at most one schedule per task, or null when the task has none.
     */
    @Query("SELECT * FROM schedules WHERE taskId = :taskId LIMIT 1") suspend fun schedule(taskId: String): ScheduleEntry?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertSchedule(value: ScheduleEntry)
    @Update suspend fun updateSchedule(value: ScheduleEntry)
    @Query("DELETE FROM tasks WHERE id = :id") suspend fun deleteTask(id: String)

    @Query("SELECT * FROM recurrences") suspend fun allRecurrences(): List<RecurrenceRule>
    @Query("SELECT * FROM recurrences") fun observeRecurrences(): Flow<List<RecurrenceRule>>
    @Query("SELECT * FROM occurrences") fun observeOccurrences(): Flow<List<RecurrenceOccurrence>>
    @Query("SELECT * FROM occurrences WHERE ruleId=:id") suspend fun occurrences(id: String): List<RecurrenceOccurrence>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertOccurrence(value: RecurrenceOccurrence)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertRecurrence(value: RecurrenceRule)
    /**
     * Turns a rule off by clearing its active flag instead of deleting it, so the rule row stays
     * in the table.
     */
    @Query("UPDATE recurrences SET active=0 WHERE id=:id") suspend fun stopRecurrence(id: String)
    @Query("SELECT * FROM occurrences WHERE taskId=:id LIMIT 1") suspend fun occurrenceForTask(id: String): RecurrenceOccurrence?

    @Query("SELECT * FROM settings WHERE id = 0") fun observeSettings(): Flow<PlanningSettings?>
    /**
     * Settings live in a single row with id 0, and null means none has been saved yet.
     */
    @Query("SELECT * FROM settings WHERE id = 0") suspend fun settings(): PlanningSettings?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun saveSettings(value: PlanningSettings)

    /**
     * Sorts by priority and uses urgency only to break ties, so priority 3 with urgency 1 comes
     * before priority 2 with urgency 9.
     */
    @Query("SELECT * FROM works ORDER BY priority DESC, urgency DESC") fun observeWorks(): Flow<List<WorkOrder>>
    @Query("SELECT * FROM works") suspend fun allWorks(): List<WorkOrder>
    @Query("SELECT * FROM works WHERE id=:id") suspend fun work(id: String): WorkOrder?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertWork(value: WorkOrder)
    @Update suspend fun updateWork(value: WorkOrder)

    @Query("SELECT * FROM obligations WHERE id=:id") suspend fun obligation(id: String): Obligation?
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertObligation(value: Obligation)
    @Update suspend fun updateObligation(value: Obligation)

    @Query("SELECT * FROM money_accounts") fun observeMoney(): Flow<List<MoneyAccount>>
    @Query("SELECT * FROM money_accounts") suspend fun allMoney(): List<MoneyAccount>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertEntry(value: MoneyEntry)
    /**
     * Looks up an entry by its request id and returns null if there is none, so a caller can tell
     * whether that request already produced an entry.
     */
    @Query("SELECT * FROM money_entries WHERE sourceRequestId=:id LIMIT 1") suspend fun entryByRequest(id: String): MoneyEntry?
    @Query("SELECT COALESCE(SUM(amount),0) FROM money_entries WHERE sourceType='settlement' AND sourceId=:id") suspend fun settled(id: String): Long

    @Query("SELECT * FROM daily_focus ORDER BY date") fun observeFocus(): Flow<List<DailyFocus>>
    @Query("SELECT * FROM daily_focus") suspend fun allFocus(): List<DailyFocus>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertFocus(value: DailyFocus)
    /**
     * Removes only the focus rows that match all four values: date, slot, entity type and entity
     * id.
     */
    @Query("DELETE FROM daily_focus WHERE date=:date AND slot=:slot AND entityType=:entityType AND entityId=:entityId") suspend fun clearFocus(date: String, slot: String, entityType: String, entityId: String)
    @Query("SELECT * FROM notification_deliveries WHERE reminderKey=:key") suspend fun delivery(key: String): NotificationDelivery?
    @Insert(onConflict = OnConflictStrategy.ABORT) suspend fun insertDelivery(value: NotificationDelivery): Long
    @Query("DELETE FROM notification_deliveries WHERE reminderKey=:key") suspend fun removeDelivery(key: String)
    @Query("DELETE FROM notification_deliveries WHERE reminderAt < :before") suspend fun pruneDeliveries(before: Long)
    /**
     * Uses Room's default conflict strategy, so a duplicate key aborts the insert.
     */
    @Insert suspend fun log(value: ActionLog)
}

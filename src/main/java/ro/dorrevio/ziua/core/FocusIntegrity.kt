/*
 * Installs SQLite triggers that keep each daily_focus row pointing at an existing task, work order
 * or obligation. As a Room callback it runs on every open, and the migration also calls install
 * directly. CREATE TRIGGER IF NOT EXISTS turns repeated runs into no-ops. Validation triggers
 * guard writes to daily_focus. Source-table triggers delete or re-point focus rows.
 */
package ro.dorrevio.ziua.core

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/** Integritatea referințelor din daily_focus. */
object FocusIntegrity : RoomDatabase.Callback() {
    /**
     * Because this runs on every open, databases that never went through the migration also get
     * the triggers.
     */
    override fun onOpen(db: SupportSQLiteDatabase) = install(db)

    /** Triggerele refuză referințele orfane, șterg focusul odată cu sursa și urmăresc schimbarea ID-ului sursei. */
    fun install(db: SupportSQLiteDatabase) {
        // A row passes only with a known slot and an entityId present in the table for its
        // entityType. An unknown entityType fails all three branches.
        val valid = "NEW.slot IN ('FAC','REPAR','TRĂIESC') AND (" +
            "(NEW.entityType='TASK' AND EXISTS(SELECT 1 FROM tasks WHERE id=NEW.entityId)) OR " +
            "(NEW.entityType='WORK' AND EXISTS(SELECT 1 FROM work_orders WHERE id=NEW.entityId)) OR " +
            "(NEW.entityType='OBLIGATION' AND EXISTS(SELECT 1 FROM obligations WHERE id=NEW.entityId)))"
        // Covering UPDATE too means changing the entityType or entityId of an existing row is
        // checked. RAISE(ABORT) rejects the statement.
        listOf("INSERT", "UPDATE").forEach { event ->
            val suffix = event.lowercase()
            db.execSQL("CREATE TRIGGER IF NOT EXISTS focus_validate_$suffix BEFORE $event ON daily_focus " +
                "WHEN NOT ($valid) BEGIN SELECT RAISE(ABORT,'Invalid daily focus reference'); END")
        }
        // These type/table pairs must stay aligned with the three branches in valid.
        listOf("TASK" to "tasks", "WORK" to "work_orders",
            "OBLIGATION" to "obligations").forEach { (type, table) ->
            db.execSQL("CREATE TRIGGER IF NOT EXISTS focus_delete_$table AFTER DELETE ON $table BEGIN " +
                "DELETE FROM daily_focus WHERE entityType='$type' AND entityId=OLD.id; END")
            // It runs AFTER the update, so the new id already exists and the cascaded update
            // passes focus_validate_update.
            db.execSQL("CREATE TRIGGER IF NOT EXISTS focus_id_$table AFTER UPDATE OF id ON $table BEGIN " +
                "UPDATE daily_focus SET entityId=NEW.id WHERE entityType='$type' AND entityId=OLD.id; END")
        }
    }
}

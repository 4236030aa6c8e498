/*
 * Rebuilds daily_focus by copying into a new table, dropping the old one and renaming the copy.
 * withFocusReferences registers this migration and the integrity callback together.
 */
package ro.dorrevio.ziua.core

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Trece daily_focus de la taskId la referința entityType/entityId, apoi instalează triggerele. */
val FOCUS_MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE daily_focus_new (`date` TEXT NOT NULL, slot TEXT NOT NULL, " +
            "entityId TEXT NOT NULL, entityType TEXT NOT NULL, " +
            "createdAt INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`date`,slot))")
        // Each old row becomes a TASK reference with createdAt 0. Triggers are not installed yet,
        // so taskIds are copied without checks.
        db.execSQL("INSERT INTO daily_focus_new (`date`,slot,entityId,entityType,createdAt) " +
            "SELECT `date`,slot,taskId,'TASK',0 FROM daily_focus")
        db.execSQL("DROP TABLE daily_focus")
        db.execSQL("ALTER TABLE daily_focus_new RENAME TO daily_focus")
        // The primary key allows one entry per slot and date. This index also stops the same
        // entity filling two slots on one date.
        db.execSQL("CREATE UNIQUE INDEX index_daily_focus_date_entityType_entityId " +
            "ON daily_focus (`date`,entityType,entityId)")
        db.execSQL("CREATE INDEX index_daily_focus_entityType_entityId " +
            "ON daily_focus (entityType,entityId)")
        // Triggers are created after the rename, so they attach to the final table.
        FocusIntegrity.install(db)
    }
}

/** Adaugă migrarea 3→4 și callback-ul de integritate. */
fun <T : RoomDatabase> RoomDatabase.Builder<T>.withFocusReferences(): RoomDatabase.Builder<T> =
    addMigrations(FOCUS_MIGRATION_3_4).addCallback(FocusIntegrity)

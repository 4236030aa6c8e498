/*
 * Builds database files as earlier schema versions left them, then opens each with Room to check
 * that the upgrade keeps the data and adds the newer tables and triggers. Each file is written
 * through a raw driver connection: version 1's SQL runs first, then the generated AutoMigration
 * 1→2, and for version 3 also 2→3. One work, task, schedule and focus row is inserted and
 * user_version is stamped. Room then opens the same file by name, so the rows read back went
 * through its upgrade path.
 */
package ro.dorrevio.ziua

import android.database.sqlite.SQLiteConstraintException
import androidx.room.Room
import androidx.sqlite.driver.AndroidSQLiteDriver
import androidx.sqlite.execSQL
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ro.dorrevio.ziua.core.ChatMessage
import ro.dorrevio.ziua.core.DailyFocus
import ro.dorrevio.ziua.core.ZiuaDatabase
import ro.dorrevio.ziua.core.ZiuaDatabase_AutoMigration_1_2_Impl
import ro.dorrevio.ziua.core.ZiuaDatabase_AutoMigration_2_3_Impl
import ro.dorrevio.ziua.core.withFocusReferences

@RunWith(RobolectricTestRunner::class)
class DatabaseUpgradeTest {
    /**
     * Used for getDatabasePath, so that the raw file lands where Room's databaseBuilder with the
     * same name will look.
     */
    private val app = ApplicationProvider.getApplicationContext<ZiuaApplication>()

    /** Version 1's tables, as version 4 still has them. */
    private val version1 = listOf(
        "CREATE TABLE IF NOT EXISTS `work_orders` (`id` TEXT NOT NULL, `client` TEXT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `location` TEXT NOT NULL, `status` TEXT NOT NULL, `priority` INTEGER NOT NULL, `urgency` INTEGER NOT NULL, `deadline` TEXT, `estimatedMinutes` INTEGER NOT NULL, `spentMinutes` INTEGER NOT NULL, `nextStep` TEXT NOT NULL, `warranty` INTEGER NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE TABLE IF NOT EXISTS `tasks` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `workOrderId` TEXT, `category` TEXT NOT NULL, `person` TEXT NOT NULL, `notes` TEXT NOT NULL, `activityType` TEXT NOT NULL, `estimatedMinutes` INTEGER NOT NULL, `completedAt` INTEGER, `createdAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`workOrderId`) REFERENCES `work_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
        "CREATE INDEX IF NOT EXISTS `index_tasks_workOrderId` ON `tasks` (`workOrderId`)",
        "CREATE TABLE IF NOT EXISTS `schedule_entries` (`id` TEXT NOT NULL, `taskId` TEXT NOT NULL, `date` TEXT NOT NULL, `time` TEXT, `zoneId` TEXT NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_schedule_entries_taskId` ON `schedule_entries` (`taskId`)",
        "CREATE INDEX IF NOT EXISTS `index_schedule_entries_date` ON `schedule_entries` (`date`)",
        "CREATE TABLE IF NOT EXISTS `obligations` (`id` TEXT NOT NULL, `kind` TEXT NOT NULL, `party` TEXT NOT NULL, `description` TEXT NOT NULL, `amountBani` INTEGER NOT NULL, `dueDate` TEXT, `workOrderId` TEXT, `currency` TEXT NOT NULL, `priority` INTEGER NOT NULL, `minimumBani` INTEGER NOT NULL, `arrangement` TEXT NOT NULL, `notes` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`workOrderId`) REFERENCES `work_orders`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
        "CREATE INDEX IF NOT EXISTS `index_obligations_workOrderId` ON `obligations` (`workOrderId`)",
        "CREATE TABLE IF NOT EXISTS `money_entries` (`id` TEXT NOT NULL, `obligationId` TEXT NOT NULL, `amountBani` INTEGER NOT NULL, `date` TEXT NOT NULL, `requestId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`obligationId`) REFERENCES `obligations`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )",
        "CREATE INDEX IF NOT EXISTS `index_money_entries_obligationId` ON `money_entries` (`obligationId`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_money_entries_requestId` ON `money_entries` (`requestId`)",
        "CREATE TABLE IF NOT EXISTS `action_log` (`id` TEXT NOT NULL, `requestId` TEXT NOT NULL, `action` TEXT NOT NULL, `entityId` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_action_log_requestId` ON `action_log` (`requestId`)"
    )

    /** An older file with a work, its task and the task chosen as today's REPAR. */
    private fun writeOldFile(name: String, version: Int) {
        // The databases directory may not exist yet in a fresh Robolectric application, so it is
        // created before opening.
        val path = app.getDatabasePath(name).apply { parentFile!!.mkdirs() }.path
        // The raw AndroidSQLiteDriver connection runs no Room validation or migration, so the file
        // holds exactly the SQL below.
        AndroidSQLiteDriver().open(path).apply {
            version1.forEach { execSQL(it) }
            // Always applied: the daily_focus table inserted into below is not among version 1's
            // tables, so it comes from this migration.
            ZiuaDatabase_AutoMigration_1_2_Impl().migrate(this)
            if (version == 3) ZiuaDatabase_AutoMigration_2_3_Impl().migrate(this)
            // The values are positional and must follow the column order of version 1's
            // work_orders, 17 columns.
            execSQL("INSERT INTO work_orders VALUES ('w1','Ionescu','Robinet','','','Programat',2,5,NULL,60,0,'',0,'',0,0,0)")
            execSQL("INSERT INTO tasks VALUES ('t1','Schimb garnitura','w1','Muncă','','','',30,NULL,0,0)")
            execSQL("INSERT INTO schedule_entries VALUES ('s1','t1','2026-12-16','10:00','Europe/Bucharest',0)")
            // At versions 2 and 3, daily_focus takes three values: date, slot and task id.
            execSQL("INSERT INTO daily_focus VALUES ('2026-12-16','REPAR','t1')")
            // user_version is what Room reads to decide which migrations to run on open.
            execSQL("PRAGMA user_version = $version")
            // Closed before Room opens the same file.
            close()
        }
    }

    @Test fun olderFilesMigrateToVersionFourWithTheirData() = runBlocking {
        for (version in 2..3) {
            writeOldFile("ziua-v$version.db", version)
            // Room opens the file lazily, so the upgrade from the stamped version runs at the
            // first query below.
            val db = Room.databaseBuilder(app, ZiuaDatabase::class.java, "ziua-v$version.db").withFocusReferences().build()
            val dao = db.dao()
            assertEquals("Schimb garnitura", dao.allTasks().single().task.title)
            assertEquals("10:00", dao.allTasks().single().schedules.single().time)
            // The old three-column row comes back with the entity type "TASK" and 0 filled in by
            // the upgrade.
            assertEquals(listOf(DailyFocus("2026-12-16", "REPAR", "t1", "TASK", 0)), dao.allFocus())
            // The assistant's tables exist, and the focus triggers are installed.
            db.assistantDao().message(ChatMessage(role = "user", body = "Salut"))
            // A focus row pointing to a task id that does not exist is rejected, which shows the
            // focus triggers are installed.
            assertThrows(SQLiteConstraintException::class.java) {
                runBlocking { dao.insertFocus(DailyFocus("2026-12-16", "FAC", "lipsă")) }
            }
            // Deleting the task also removes the focus row that referred to it.
            dao.deleteTask("t1")
            assertTrue(dao.allFocus().isEmpty())
            db.close()
        }
    }
}

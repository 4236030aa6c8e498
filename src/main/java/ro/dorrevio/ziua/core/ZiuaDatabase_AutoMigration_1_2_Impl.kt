/*
 * Moves the Room schema from version 1 to 2 by creating five tables with their indexes:
 * daily_focus, planning_settings, recurrence_rules, recurrence_occurrences and
 * notification_deliveries. Every statement uses IF NOT EXISTS, so running it against a schema
 * where some of these objects already exist does not fail.
 */
package ro.dorrevio.ziua.core

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class ZiuaDatabase_AutoMigration_1_2_Impl : Migration {
  public constructor() : super(1, 2)

  public override fun migrate(connection: SQLiteConnection) {
    // The composite key allows one task per date and slot, and deleting a task cascades to its
    // focus rows.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `daily_focus` (`date` TEXT NOT NULL, `slot` TEXT NOT NULL, `taskId` TEXT NOT NULL, PRIMARY KEY(`date`, `slot`), FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_daily_focus_taskId` ON `daily_focus` (`taskId`)")
    // This unique index stops the same task from filling two slots on one date.
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_daily_focus_date_taskId` ON `daily_focus` (`date`, `taskId`)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `planning_settings` (`id` INTEGER NOT NULL, `startHour` INTEGER NOT NULL, `endHour` INTEGER NOT NULL, `breakMinutes` INTEGER NOT NULL, `notifications` INTEGER NOT NULL, `leadMinutes` INTEGER NOT NULL, `quietStart` INTEGER NOT NULL, `quietEnd` INTEGER NOT NULL, `activityReminders` INTEGER NOT NULL, `dailySummary` INTEGER NOT NULL, `moneyReminders` INTEGER NOT NULL, `preventionReminder` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `recurrence_rules` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `category` TEXT NOT NULL, `person` TEXT NOT NULL, `notes` TEXT NOT NULL, `activityType` TEXT NOT NULL, `workOrderId` TEXT, `estimatedMinutes` INTEGER NOT NULL, `startDate` TEXT NOT NULL, `time` TEXT, `zoneId` TEXT NOT NULL, `intervalWeeks` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    // RESTRICT blocks deleting a rule that still has occurrences, while deleting a task removes
    // its occurrence row.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `recurrence_occurrences` (`ruleId` TEXT NOT NULL, `originalDate` TEXT NOT NULL, `taskId` TEXT NOT NULL, PRIMARY KEY(`ruleId`, `originalDate`), FOREIGN KEY(`ruleId`) REFERENCES `recurrence_rules`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`taskId`) REFERENCES `tasks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    // Being unique, this index lets a task stand for at most one rule and date.
    connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_recurrence_occurrences_taskId` ON `recurrence_occurrences` (`taskId`)")
    // Deliveries are keyed by a text key, so each key can be recorded only once.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_deliveries` (`key` TEXT NOT NULL, `deliveredAt` INTEGER NOT NULL, PRIMARY KEY(`key`))")
  }
}

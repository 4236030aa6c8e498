package ro.dorrevio.ziua.core

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class ZiuaDatabase_AutoMigration_2_3_Impl : Migration {
  public constructor() : super(2, 3)

  /**
   * Version 3 adds the assistant's tables: the chat and the proposals that the user confirms.
   */
  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` TEXT NOT NULL, `role` TEXT NOT NULL, `body` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_proposals` (`id` TEXT NOT NULL, `tool` TEXT NOT NULL, `arguments` TEXT NOT NULL, `preview` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `expiresAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
  }
}

/*
 * Room database reached through two DAOs: dao() and assistantDao().
 */
package ro.dorrevio.ziua.core

import androidx.room.RoomDatabase

abstract class ZiuaDatabase : RoomDatabase() {
    abstract fun dao(): ZiuaDao
    abstract fun assistantDao(): AssistantDao
}

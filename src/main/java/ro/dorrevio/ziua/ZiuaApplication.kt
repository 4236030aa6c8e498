/*
 * Holds the app's one Room database and the repositories built on it, each created lazily on first
 * use. At startup it calls Reminders.initialize, then runs two collectors for the whole process:
 * one calls Reminders.refresh when tasks, money or planning settings change, the other enqueues
 * widget updates when any planning data changes.
 */
package ro.dorrevio.ziua

import android.app.Application
import androidx.room.Room
import androidx.work.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import ro.dorrevio.ziua.core.AssistantTools
import ro.dorrevio.ziua.core.PlanningData
import ro.dorrevio.ziua.core.PlanningRepository
import ro.dorrevio.ziua.core.ZiuaDatabase
import ro.dorrevio.ziua.core.ZiuaRepository
import ro.dorrevio.ziua.core.withFocusReferences
import ro.dorrevio.ziua.widget.WidgetUpdates

class ZiuaApplication : Application(), Configuration.Provider {
    /** WorkManager starts on demand from this, since no startup provider runs it. */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
    val database by lazy {
        Room.databaseBuilder(this, ZiuaDatabase::class.java, "ziua.db")
            .withFocusReferences()
            .build()
    }
    val repository by lazy { ZiuaRepository(database) }
    val assistantTools by lazy { AssistantTools(this, database) }
    val assistantConnection by lazy { AssistantConnection(this) }
    val planning by lazy { PlanningRepository(database) }
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other, and nothing ever
     * cancels this scope.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        Reminders.initialize(this)
        applicationScope.launch {
            // combine emits only after all three flows have emitted once, then on each change;
            // distinctUntilChanged skips a triple equal to the previous one.
            combine(repository.tasks, repository.money, planning.settings) { tasks, money, settings ->
                Triple(tasks, money, settings)
            }
                .distinctUntilChanged()
                .collect { Reminders.refresh(this@ZiuaApplication) }
        }
        applicationScope.launch {
            // Unlike the reminder collector, this one also reacts to works and focus.
            combine(repository.works, repository.tasks, repository.money, planning.focus, planning.settings) { works, tasks, money, focus, settings ->
                PlanningData(works, tasks, money, focus, settings)
            }.distinctUntilChanged().collect { WidgetUpdates.enqueue(this@ZiuaApplication) }
        }
    }
}

/*
 * Merges the repository's work, task and money flows with the planning store's focus, settings,
 * recurrences and occurrences into one AppState stream for the UI, and sends every write through
 * run. run launches each action in viewModelScope, raises busy while it runs, calls done only on
 * success and puts any failure message into error. Calls made while busy is true are dropped, not
 * queued, so their done never fires.
 */
package ro.dorrevio.ziua

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import ro.dorrevio.ziua.core.MoneyProposal
import ro.dorrevio.ziua.core.Obligation
import ro.dorrevio.ziua.core.PlanProposal
import ro.dorrevio.ziua.core.PlanningSettings
import ro.dorrevio.ziua.core.Task
import ro.dorrevio.ziua.core.WorkOrder

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = (application as ZiuaApplication).repository
    private val planning = (application as ZiuaApplication).planning
    /**
     * combine emits only after all three repository flows have produced a value, so until then
     * state stays at the initial AppState().
     */
    private val base = combine(
        repository.works, repository.tasks, repository.money
    ) { w, t, m -> AppState(w, t, m, true) }
    /**
     * The typed combine overloads take at most five flows, hence the two-stage merge through base;
     * WhileSubscribed(5_000) keeps the upstreams collected for five seconds after the last
     * subscriber leaves.
     */
    val state = combine(
        base, planning.focus, planning.settings, planning.recurrences, planning.occurrences
    ) { b, f, s, r, o -> b.copy(focus = f, settings = s, recurrences = r, occurrences = o) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppState())
    /**
     * A later failure overwrites an unread message; it stays until dismissError.
     */
    val error = MutableStateFlow<String?>(null)
    val busy = MutableStateFlow(false)
    fun dismissError() { error.value = null }
    /**
     * done runs inside the launched coroutine, after action returns without throwing, so callers
     * can close dialogs knowing the write finished.
     */
    private fun run(done: () -> Unit, action: suspend () -> Unit) {
        if (busy.value) return // ignore new actions while one is still running
        // Set before launch, not inside it, so a second call on the same thread already sees true.
        busy.value = true
        viewModelScope.launch {
            // Cancellation is not an error: let structured concurrency have it.
            try { action(); done() }
            catch (e: CancellationException) { throw e }
            catch (e: Exception) { error.value = e.message ?: "Nu am putut salva. Încearcă din nou." }
            finally { busy.value = false }
        }
    }
    fun saveWork(work: WorkOrder, done: () -> Unit) = run(done) { repository.saveWork(work) }
    fun schedule(task: Task, date: String, time: String?, done: () -> Unit) = run(done) { repository.scheduleTask(task, date, time) }
    fun createForFocus(task: Task, date: String, time: String?, focusDate: String, slot: String, weeks: Int, done: () -> Unit) = run(done) { planning.createForFocus(task, date, time, focusDate, slot, weeks) }
    fun repeat(task: Task, date: String, time: String?, weeks: Int, done: () -> Unit) = run(done) { planning.createRecurrence(task, date, time, weeks) }
    fun focus(date: String, slot: String, id: String?, done: () -> Unit) = run(done) { planning.setFocus(date, slot, id) }
    fun focusReference(date: String, slot: String, type: String, id: String?, done: () -> Unit) = run(done) { planning.setReference(date, slot, type, id) }
    fun settings(settings: PlanningSettings, done: () -> Unit) = run(done) { planning.saveSettings(settings) }
    fun applyPlan(proposal: PlanProposal, done: () -> Unit) = run(done) { planning.apply(proposal) }
    fun stopRecurrence(id: String, done: () -> Unit) = run(done) { planning.stopRecurrence(id) }
    /**
     * Passes an empty done, and is skipped if another action is busy.
     */
    fun refreshRecurrences() = run({}) { planning.generate() }
    fun complete(id: String, done: () -> Unit = {}) = run(done) { repository.completeTask(id) }
    fun obligation(value: Obligation, done: () -> Unit) = run(done) { repository.createObligation(value) }
    fun money(value: MoneyProposal, done: () -> Unit) = run(done) { repository.confirmMoney(value) }
}

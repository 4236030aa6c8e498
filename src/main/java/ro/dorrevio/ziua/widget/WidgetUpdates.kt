package ro.dorrevio.ziua.widget

import android.content.Context
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters

/** Keeps the placed TodayWidgets in step with the data. */
object WidgetUpdates {
    /** Asks for a refresh in the background; a newer request replaces a pending one. */
    fun enqueue(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            "widget-refresh", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<WidgetRefreshWorker>().build()
        )
    }

    /** Stores the refresh time in each TodayWidget's state and redraws it. */
    suspend fun refreshAll(context: Context) {
        val widget = TodayWidget()
        GlanceAppWidgetManager(context).getGlanceIds(TodayWidget::class.java).forEach { id ->
            updateAppWidgetState(context, id) { it[widgetRefreshTime] = System.currentTimeMillis() }
            widget.update(context, id)
        }
    }
}

/** The background run that WidgetUpdates.enqueue asks for. */
class WidgetRefreshWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        WidgetUpdates.refreshAll(applicationContext)
        return Result.success()
    }
}

package ro.dorrevio.ziua.widget

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.currentState
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.action.clickable
import androidx.glance.background
import androidx.glance.color.ColorProvider
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.combine
import ro.dorrevio.ziua.ZiuaApplication
import ro.dorrevio.ziua.core.PlanningData
import ro.dorrevio.ziua.core.WidgetSummaries

/** Home-screen summary widget. */
class TodayWidget : GlanceAppWidget() {
    /**
     * Glance composes the content for each listed size, and the host shows the closest fit.
     */
    override val sizeMode = SizeMode.Responsive(
        setOf(DpSize(240.dp, 270.dp), DpSize(300.dp, 380.dp)),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val app = context.applicationContext as ZiuaApplication
        // A failed snapshot becomes null, but cancellation is rethrown so the coroutine still
        // stops.
        val initial = try { app.planning.snapshot() } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
        // Without data, show only a blank tappable background that opens the Today screen.
        if (initial == null) {
            provideContent {
                Column(
                    modifier = GlanceModifier.fillMaxSize()
                        .background(ColorProvider(day = Color(0xFFF6F7F2), night = Color(0xFF111A19)))
                        .padding(16.dp)
                        .clickable(actionStartActivity(
                            WidgetNavigation.intent(context, WidgetDestination.TODAY),
                        )),
                ) {}
            }
            return
        }
        // Emits only after all five flows have emitted; until then the initial snapshot is shown.
        val source = combine(
            app.repository.works,
            app.repository.tasks,
            app.repository.money,
            app.planning.focus,
            app.planning.settings,
            ::PlanningData,
        )
        provideContent {
            val data by source.collectAsState(initial)
            // The stored refresh time keeps the summary's day in step with the last update;
            // current time if none was stored.
            val refreshed = currentState<Preferences>()[widgetRefreshTime] ?: System.currentTimeMillis()
            val today = Instant.ofEpochMilli(refreshed).atZone(ZoneId.systemDefault()).toLocalDateTime()
            WidgetContent(WidgetSummaries.build(data, today))
        }
    }
}

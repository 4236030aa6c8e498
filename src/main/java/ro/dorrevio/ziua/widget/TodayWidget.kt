/*
 * Renders a home-screen Glance widget that summarises the day's planning data and opens the app at
 * the matching screen when tapped. provideGlance first takes a one-off snapshot of the planning
 * data. If the snapshot fails, it shows a minimal tappable title view. Otherwise it combines the
 * repository and planning flows into PlanningData, builds a WidgetSummary stamped with the time
 * stored in widget state, and hands it to WidgetContent. WidgetContent picks a compact or full
 * layout from the size Glance renders for, and sends taps through WidgetNavigation intents or a
 * refresh callback.
 */
package ro.dorrevio.ziua.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.Action
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.color.ColorProvider
import androidx.glance.currentState
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.combine
import ro.dorrevio.ziua.R
import ro.dorrevio.ziua.ZiuaApplication
import ro.dorrevio.ziua.core.PlanningData
import ro.dorrevio.ziua.core.WidgetSummaries
import ro.dorrevio.ziua.core.WidgetSummary

/** Home-screen summary widget. */
class TodayWidget : GlanceAppWidget() {
    /**
     * Glance renders the content once for each listed size and shows the best fit. The 240x270
     * variant is compact (270 < 380), while the 300x380 one uses the full layout because 380 is
     * not below 380.
     */
    override val sizeMode = SizeMode.Responsive(
        setOf(DpSize(240.dp, 270.dp), DpSize(300.dp, 380.dp)),
    )

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val app = context.applicationContext as ZiuaApplication
        // Cancellation is rethrown so the coroutine still stops; any other failure becomes null
        // and selects the fallback view below.
        val initial = try { app.planning.snapshot() } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
        // Without data, show the fixed title text on a tappable background that opens the Today screen.
        if (initial == null) {
            provideContent {
                Column(
                    modifier = GlanceModifier.fillMaxSize()
                        .background(ColorProvider(day = Color(0xFFF6F7F2), night = Color(0xFF111A19)))
                        .padding(16.dp)
                        .clickable(actionStartActivity(
                            WidgetNavigation.intent(context, WidgetDestination.TODAY),
                        )),
                    content = todayWidgetTitleContent,
                )
            }
            return
        }
        // combine emits only after each of the five flows has emitted once, then again whenever
        // any of them changes; until then collectAsState keeps showing the snapshot.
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
            // Reads the stored refresh timestamp from this widget's state; when none has been
            // saved, the current clock time is used instead.
            val refreshed = currentState<Preferences>()[widgetRefreshTime] ?: System.currentTimeMillis()
            // The epoch milliseconds are converted in the device's default time zone, so the same
            // stored value can give a different date after a zone change.
            val today = Instant.ofEpochMilli(refreshed).atZone(ZoneId.systemDefault()).toLocalDateTime()
            WidgetContent(WidgetSummaries.build(data, today))
        }
    }
}

val widgetRefreshTime: Preferences.Key<Long> = longPreferencesKey("refresh_time")

/**
 * Draws one summary: a header with refresh, the date, the focus rows, the next item and a button
 * row. The rendered size decides text sizes, line counts and padding.
 */
@Composable
private fun WidgetContent(summary: WidgetSummary) {
    val context = LocalContext.current
    val size = LocalSize.current
    // Widgets shorter than 380dp use the compact layout
    val compact = size.height < 380.dp
    // Each ColorProvider pairs a light-mode and a dark-mode colour, chosen by the system night
    // setting.
    val primary = ColorProvider(day = Color(0xFF192321), night = Color(0xFFE2F1EB))
    val accent = ColorProvider(day = Color(0xFF216B5D), night = Color(0xFF8CDBCA))

    // Wraps WidgetNavigation.intent in a Glance action that starts MainActivity.
    fun launch(context: Context, destination: WidgetDestination): Action =
        actionStartActivity(WidgetNavigation.intent(context, destination))

    // appWidgetBackground marks this column as the widget's background element for the launcher;
    // padding shrinks from 16dp to 12dp in compact mode.
    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .appWidgetBackground()
            .background(ImageProvider(R.drawable.widget_background))
            .padding(if (compact) 12.dp else 16.dp),
    ) {
        Row(
            modifier = GlanceModifier.fillMaxWidth().clickable(launch(context, WidgetDestination.TODAY)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "ZIUA SCHIMBĂRII",
                modifier = GlanceModifier.defaultWeight(),
                style = TextStyle(color = accent, fontSize = 13.sp, fontWeight = FontWeight.Bold),
                maxLines = 1,
            )
            // Tapping the icon runs RefreshWidgetAction with no parameters instead of opening an
            // activity.
            Image(
                provider = ImageProvider(R.drawable.ic_widget_refresh),
                contentDescription = "Actualizează widget-ul",
                modifier = GlanceModifier.size(32.dp)
                    .clickable(actionRunCallback<RefreshWidgetAction>(actionParametersOf())),
            )
        }
        Text(
            text = summary.date,
            style = TextStyle(color = primary, fontSize = 12.sp),
            maxLines = 1,
        )
        Spacer(modifier = GlanceModifier.height(8.dp))
        // This column takes the remaining height, and each focus row also has defaultWeight, so
        // the rows split that height evenly.
        Column(modifier = GlanceModifier.fillMaxWidth().defaultWeight()) {
            // Each row opens the app at its own focus slot; focusIntent accepts only slots listed
            // in focusSlots and throws otherwise.
            summary.focus.forEach { focus ->
                Row(
                    modifier = GlanceModifier.fillMaxWidth().defaultWeight()
                        .background(ColorProvider(day = Color(0xFFE0EEE7), night = Color(0xFF29463F)))
                        .cornerRadius(12.dp)
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                        .clickable(actionStartActivity(WidgetNavigation.focusIntent(context, focus.slot))),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = focus.slot,
                        modifier = GlanceModifier.width(64.dp),
                        style = TextStyle(color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold),
                        maxLines = 1,
                    )
                    // Completed items get a check-mark prefix; compact mode limits the title to
                    // one line at 13sp, full mode to two lines at 15sp.
                    Text(
                        text = (if (focus.completed) "✓ " else "") + focus.title,
                        modifier = GlanceModifier.defaultWeight(),
                        style = TextStyle(color = primary, fontSize = if (compact) 13.sp else 15.sp),
                        maxLines = if (compact) 1 else 2,
                    )
                }
                Spacer(modifier = GlanceModifier.height(5.dp))
            }
        }
        // Tapping anywhere on the next-item block opens the Today screen.
        Column(
            modifier = GlanceModifier.fillMaxWidth().padding(vertical = 5.dp)
                .clickable(launch(context, WidgetDestination.TODAY)),
        ) {
            Text(
                text = summary.nextLabel,
                style = TextStyle(color = accent, fontSize = 11.sp, fontWeight = FontWeight.Bold),
                maxLines = 1,
            )
            Text(
                text = summary.nextTitle,
                style = TextStyle(color = primary, fontSize = if (compact) 13.sp else 15.sp),
                maxLines = if (compact) 1 else 2,
            )
        }
        Row(modifier = GlanceModifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, content = todayWidgetButtonsContent)
    }
}

/**
 * A 48dp-high tap target with a centred 24dp icon; width and any weight come from the caller's
 * modifier, and the label serves only as the icon's content description.
 */
@Composable
internal fun WidgetButton(icon: Int, label: String, destination: WidgetDestination, modifier: GlanceModifier) {
    val context = LocalContext.current
    Box(
        modifier = modifier.height(48.dp)
            .clickable(actionStartActivity(WidgetNavigation.intent(context, destination))),
        contentAlignment = Alignment.Center,
    ) {
        Image(provider = ImageProvider(icon), contentDescription = label, modifier = GlanceModifier.size(24.dp))
    }
}

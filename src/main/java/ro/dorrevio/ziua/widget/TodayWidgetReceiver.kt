/*
 * Binds TodayWidget to the platform's app-widget broadcasts through Glance's receiver.
 */
package ro.dorrevio.ziua.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TodayWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = TodayWidget()
}

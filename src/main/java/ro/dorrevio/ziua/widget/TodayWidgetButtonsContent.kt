/*
 * Row content for the today widget: three buttons, each with an icon, a Romanian description and a
 * WidgetDestination of ADD, COMPLETE or ASSISTANT.
 */
package ro.dorrevio.ziua.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.layout.RowScope
import ro.dorrevio.ziua.R

/**
 * Giving each button defaultWeight splits the row width evenly among the three.
 */
internal val todayWidgetButtonsContent: @Composable RowScope.() -> Unit = {
    WidgetButton(
        R.drawable.ic_widget_add,
        "Adaugă activitate",
        WidgetDestination.ADD,
        GlanceModifier.defaultWeight()
    )
    WidgetButton(
        R.drawable.ic_widget_done,
        "Alege activitatea de finalizat",
        WidgetDestination.COMPLETE,
        GlanceModifier.defaultWeight()
    )
    WidgetButton(
        R.drawable.ic_widget_mic,
        "Dictează o comandă pentru Asistent",
        WidgetDestination.ASSISTANT,
        GlanceModifier.defaultWeight()
    )
}

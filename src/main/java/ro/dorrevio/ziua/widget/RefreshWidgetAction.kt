/*
 * Glance widget action whose tap calls WidgetUpdates.refreshAll with the context, ignoring the
 * tapped widget id and the action parameters.
 */
package ro.dorrevio.ziua.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.action.ActionCallback

class RefreshWidgetAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        WidgetUpdates.refreshAll(context)
    }
}

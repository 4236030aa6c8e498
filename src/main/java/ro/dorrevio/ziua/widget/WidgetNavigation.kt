/*
 * Builds explicit intents that open MainActivity from widgets and reads them back into a
 * destination. Each destination becomes an action string ending in its enum name. Focus intents
 * append ".focus." and a slot to the Today action, so destination() checks focusSlot first and
 * maps those intents to TODAY.
 */
package ro.dorrevio.ziua.widget

import android.content.Context
import android.content.Intent
import ro.dorrevio.ziua.MainActivity
import ro.dorrevio.ziua.core.focusSlots

/** Builds and reads the explicit intents widgets use to open MainActivity. */
object WidgetNavigation {
    /**
     * For example, ADD gives "ro.dorrevio.ziua.widget.ADD".
     */
    fun action(destination: WidgetDestination): String = "ro.dorrevio.ziua.widget.${destination.name}"

    /**
     * NEW_TASK allows starting from the widget's non-activity context; SINGLE_TOP with CLEAR_TOP
     * reuses a running MainActivity.
     */
    fun intent(context: Context, destination: WidgetDestination): Intent =
        Intent(context, MainActivity::class.java)
            .setAction(action(destination))
            .addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK,
            )

    fun focusIntent(context: Context, slot: String): Intent {
        require(slot in focusSlots)
        return intent(context, WidgetDestination.TODAY)
            .setAction("${action(WidgetDestination.TODAY)}.focus.$slot")
    }

    fun focusSlot(intent: Intent): String? = focusSlots.firstOrNull {
        intent.action == "${action(WidgetDestination.TODAY)}.focus.$it"
    }

    fun destination(intent: Intent): WidgetDestination? =
        if (focusSlot(intent) != null) WidgetDestination.TODAY
        else WidgetDestination.entries.firstOrNull { action(it) == intent.action }
}

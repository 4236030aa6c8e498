/*
 * Carries the title and completion flag shown for one named slot.
 */
package ro.dorrevio.ziua.core

data class WidgetFocus(val slot: String, val title: String, val completed: Boolean)

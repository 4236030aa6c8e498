/*
 * Plain display strings for the widget, produced by WidgetSummaries.build.
 */
package ro.dorrevio.ziua.core

data class WidgetSummary(
    val date: String,
    val focus: List<WidgetFocus>,
    val nextLabel: String,
    val nextTitle: String
)

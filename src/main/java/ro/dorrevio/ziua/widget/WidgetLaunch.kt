package ro.dorrevio.ziua.widget

/** One widget launch request. */
data class WidgetLaunch(
    val destination: WidgetDestination,
    val sequence: Int,
    val focusSlot: String? = null,
)

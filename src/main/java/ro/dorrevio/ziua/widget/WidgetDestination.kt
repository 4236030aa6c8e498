package ro.dorrevio.ziua.widget

/** Destinations a widget may request. */
enum class WidgetDestination {
    /**
     * Names become intent action suffixes; renaming one changes its action.
     */
    TODAY,
    ADD,
    COMPLETE,
    ASSISTANT,
}

package ro.dorrevio.ziua.core

/** Element rezolvat pentru lista de alegere a focusului. */
data class FocusItem(
val type: String, val id: String, val title: String, val source: String,
val completed: Boolean, val detail: String = "",
)

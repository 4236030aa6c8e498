/*
 * Holds planning and notification preferences, each with a default, so PlanningSettings() gives a
 * complete set.
 */
package ro.dorrevio.ziua.core

/**
 * Hours are whole numbers; by default the day spans 9 to 20, with 15-minute breaks.
 */
data class PlanningSettings(
    val id: Int = 1,
    val startHour: Int = 9,
    val endHour: Int = 20,
    val breakMinutes: Int = 15,
    val notifications: Boolean = false,
    val leadMinutes: Int = 30,
    // Intervalul de liniște al notificărilor (implicit 21–8).
    val quietStart: Int = 21,
    val quietEnd: Int = 8,
    val activityReminders: Boolean = true,
    val dailySummary: Boolean = true,
    val moneyReminders: Boolean = true,
    val preventionReminder: Boolean = true,
)

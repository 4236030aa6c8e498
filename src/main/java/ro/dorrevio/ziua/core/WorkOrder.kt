/*
 * Defines the Room row kept in the works table, one per work order. Defaults mean a new order
 * needs only a client and a title, and the id, createdAt and updatedAt values are filled in when
 * the object is built.
 */
package ro.dorrevio.ziua.core

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "works")
data class WorkOrder(
    @PrimaryKey val id: String = newId(),
    val client: String,
    val title: String,
    val description: String = "",
    val location: String = "",
    val status: String = "Neînceput",
    val priority: Int = 2,
    val urgency: Int = 5,
    val deadline: String? = null,
    val estimatedMinutes: Int = 60,
    val spentMinutes: Int = 0,
    val nextStep: String = "",
    val warranty: Boolean = false,
    val notes: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val version: Int = 0,
)

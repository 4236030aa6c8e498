/*
 * Room row for a proposed tool call, holding its arguments, preview and fingerprint, starting as
 * PENDING and carrying an expiry time.
 */
package ro.dorrevio.ziua.core

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ai_proposals")
data class AiProposal(
    @PrimaryKey val id: String,
    val tool: String,
    val arguments: String,
    val preview: String,
    val fingerprint: String,
    val status: String = "PENDING",
    val createdAt: Long = System.currentTimeMillis(),
    val expiresAt: Long,
)

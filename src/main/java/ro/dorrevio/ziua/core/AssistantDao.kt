/*
 * Room DAO that streams the chat log and all proposals as Flows, reads the eight newest messages,
 * fetches one proposal by id, and sets a proposal's status by id.
 */
package ro.dorrevio.ziua.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao interface AssistantDao {
    @Query("SELECT * FROM chat_messages ORDER BY createdAt, rowid") fun messages(): Flow<List<ChatMessage>>
    @Insert suspend fun message(value: ChatMessage)

    /**
     * Newest first, with rowid breaking ties between messages that share a createdAt, so a caller
     * wanting chronological order has to reverse the list.
     */
    @Query("SELECT * FROM chat_messages ORDER BY createdAt DESC, rowid DESC LIMIT 8")
    suspend fun recent(): List<ChatMessage>

    @Query("SELECT * FROM ai_proposals ORDER BY createdAt DESC") fun proposals(): Flow<List<AiProposal>>
    @Query("SELECT * FROM ai_proposals WHERE id = :id") suspend fun proposal(id: String): AiProposal?
    @Insert suspend fun insertProposal(value: AiProposal)

    @Query("UPDATE ai_proposals SET status = :status WHERE id = :id")
    suspend fun status(id: String, status: String)

}

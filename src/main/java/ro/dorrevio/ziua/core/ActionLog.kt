/*
 * Room entity recording an action against an entity id, with a unique index allowing one row per
 * requestId.
 */
package ro.dorrevio.ziua.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName="action_logs", indices=[Index("requestId", unique = true)]) data class ActionLog(@PrimaryKey val id:String=newId(), val requestId:String, val action:String, val entityId:String, val createdAt:Long=System.currentTimeMillis())

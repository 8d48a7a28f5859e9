/*
 * Declares the Room queries over stored messages: inserting, reading the latest lines of one
 * conversation, trimming or clearing history, and building the chats list by merging message
 * targets with channel and user rows.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.pritero.ircclient.data.local.entities.MessageEntity

import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    @Insert
    suspend fun insertMessage(message: MessageEntity)

    /**
     * Returns the newest rows first, capped at 150. target is compared exactly, so it must use the
     * same case as when the message was stored.
     */
    @Query("SELECT * FROM messages WHERE serverId = :serverId AND target = :target ORDER BY timestamp DESC LIMIT 150")
    fun getMessagesForTarget(serverId: Long, target: String): Flow<List<MessageEntity>>

    /**
     * UNION drops duplicates after lowercasing, so messages to #Dev and a channel row #dev give
     * one entry. Values come from the channel row before the user row, and unreadCount, isFavorite
     * and lastVisited fall back to 0.
     */
    @Query("""
        SELECT DISTINCT t.target, t.serverId, 
               COALESCE(c.unreadCount, u.unreadCount, 0) as unreadCount,
               c.isJoined, c.isBanned, c.saveLog, c.topic,
               COALESCE(c.isFavorite, u.isFavorite, 0) as isFavorite,
               COALESCE(c.lastVisited, u.lastVisited, 0) as lastVisited,
               u.encryptionKey, u.secureHandshakeStatus
        FROM (
            SELECT CASE WHEN LOWER(target) = 'status' THEN 'Status' ELSE LOWER(target) END as target, serverId FROM messages WHERE target NOT LIKE 'WHOIS %'
            UNION
            SELECT CASE WHEN LOWER(name) = 'status' THEN 'Status' ELSE LOWER(name) END as target, serverId FROM channels WHERE (isFavorite = 1 OR lastVisited > 0 OR isJoined = 1) AND name NOT LIKE 'WHOIS %'
            UNION
            SELECT LOWER(nickname) as target, serverId FROM users WHERE (isFavorite = 1 OR lastVisited > 0) AND nickname NOT LIKE 'WHOIS %'
        ) t
        LEFT JOIN channels c ON t.serverId = c.serverId AND LOWER(t.target) = LOWER(c.name)
        LEFT JOIN users u ON t.serverId = u.serverId AND LOWER(t.target) = LOWER(u.nickname)
        ORDER BY lastVisited DESC
    """)
    fun getAllActiveTargets(): Flow<List<TargetInfo>>

    @Query("DELETE FROM messages WHERE serverId = :serverId AND target = :target")
    suspend fun clearHistory(serverId: Long, target: String)

    /**
     * Keeps the newest limit rows of one target: with 200 rows and limit 150, the 50 oldest are
     * deleted.
     */
    @Query("""
        DELETE FROM messages 
        WHERE serverId = :serverId AND target = :target 
        AND id NOT IN (
            SELECT id FROM messages 
            WHERE serverId = :serverId AND target = :target 
            ORDER BY timestamp DESC LIMIT :limit
        )
    """)
    suspend fun limitHistory(serverId: Long, target: String, limit: Int)

    /**
     * Deletes every message whose target has no channel row with saveLog = 1 on the same server,
     * private conversations included. Here the name must equal target exactly.
     */
    @Query("DELETE FROM messages WHERE NOT EXISTS (SELECT 1 FROM channels WHERE channels.serverId = messages.serverId AND channels.name = messages.target AND channels.saveLog = 1)")
    suspend fun clearOrphanMessages()
}

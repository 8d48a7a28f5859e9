/*
 * Room access to bots and their commands. The two read queries run as transactions so that each
 * bot comes back with its command rows as a Flow. The suspend calls add or remove bots and
 * commands separately.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.pritero.ircclient.data.local.entities.BotCommandEntity
import com.pritero.ircclient.data.local.entities.BotEntity
import com.pritero.ircclient.data.local.entities.BotWithCommands
import kotlinx.coroutines.flow.Flow

@Dao
interface BotDao {
    @Transaction
    @Query("SELECT * FROM bots ORDER BY isSystem DESC, name ASC")
    fun getAllBotsWithCommands(): Flow<List<BotWithCommands>>

    /**
     * Bots tied to this server and bots with no serverId both match. System bots sort first, then
     * by name.
     */
    @Transaction
    @Query("SELECT * FROM bots WHERE serverId = :serverId OR serverId IS NULL ORDER BY isSystem DESC, name ASC")
    fun getBotsForServer(serverId: Long): Flow<List<BotWithCommands>>

    @Insert
    suspend fun insertBot(bot: BotEntity): Long

    /**
     * Only system bots with no serverId survive. Every non-system bot and every server-bound
     * system bot is removed.
     */
    @Query("DELETE FROM bots WHERE isSystem = 0 OR (isSystem = 1 AND serverId IS NOT NULL)")
    suspend fun deleteAllCustomBots()

    @Delete
    suspend fun deleteBot(bot: BotEntity)

    @Insert
    suspend fun insertBotCommand(command: BotCommandEntity)

    @Delete
    suspend fun deleteBotCommand(command: BotCommandEntity)

    @Query("DELETE FROM bot_commands WHERE botId = :botId")
    suspend fun deleteCommandsForBot(botId: Long)
}

package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.pritero.ircclient.data.local.entities.ChannelEntity

import kotlinx.coroutines.flow.Flow

/**
 * Channel names are matched case-insensitively (ASCII) in the queries below; the setters change
 * nothing when the channel has no row yet.
 */
@Dao
interface ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChannel(channel: ChannelEntity)

    @Delete
    suspend fun deleteChannel(channel: ChannelEntity)

    @Query("SELECT * FROM channels WHERE serverId = :serverId AND LOWER(name) = LOWER(:name) LIMIT 1")
    suspend fun getChannel(serverId: Long, name: String): ChannelEntity?

    @Query("SELECT * FROM channels WHERE serverId = :serverId")
    suspend fun getChannelsForServer(serverId: Long): List<ChannelEntity>

    @Query("SELECT * FROM channels")
    fun getAllChannels(): Flow<List<ChannelEntity>>

    @Query("UPDATE channels SET isJoined = :isJoined WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setJoined(serverId: Long, name: String, isJoined: Boolean)

    @Query("UPDATE channels SET isBanned = :isBanned WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setBanned(serverId: Long, name: String, isBanned: Boolean)

    @Query("UPDATE channels SET topic = :topic WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setTopic(serverId: Long, name: String, topic: String?)

    @Query("UPDATE channels SET isFavorite = :isFavorite WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setFavorite(serverId: Long, name: String, isFavorite: Boolean)

    @Query("UPDATE channels SET lastVisited = :lastVisited WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setLastVisited(serverId: Long, name: String, lastVisited: Long)

    @Query("UPDATE channels SET saveLog = :saveLog WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun setSaveLog(serverId: Long, name: String, saveLog: Boolean)

    @Query("UPDATE channels SET unreadCount = unreadCount + 1 WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun incrementUnread(serverId: Long, name: String)

    @Query("UPDATE channels SET unreadCount = 0 WHERE serverId = :serverId AND LOWER(name) = LOWER(:name)")
    suspend fun resetUnread(serverId: Long, name: String)
}

/*
 * Room cache of channels discovered on each server. An insert replaces any conflicting row, reads
 * stream one server's list as a Flow, and clearDiscovered wipes that server's rows.
 */
package com.pritero.ircclient.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pritero.ircclient.data.local.entities.ChannelDiscoveryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDiscoveryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDiscovered(channel: ChannelDiscoveryEntity)

    /**
     * Channels with the most users come first, and ties are ordered by name.
     */
    @Query("SELECT * FROM channel_discovery WHERE serverId = :serverId ORDER BY userCount DESC, channelName ASC")
    fun getDiscoveredChannels(serverId: Long): Flow<List<ChannelDiscoveryEntity>>

    @Query("DELETE FROM channel_discovery WHERE serverId = :serverId")
    suspend fun clearDiscovered(serverId: Long)
}

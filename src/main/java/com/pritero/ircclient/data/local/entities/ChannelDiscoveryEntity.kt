package com.pritero.ircclient.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One channel from a LIST reply. */
@Entity(tableName = "channel_discovery")
data class ChannelDiscoveryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: Long,
    val channelName: String,
    val userCount: Int = 0,
    val topic: String = "",
)

/*
 * Stores one channel per server, keyed by name and serverId together. Deleting the server row
 * deletes its channels through the foreign key cascade.
 */
package com.pritero.ircclient.data.local.entities

import androidx.room.Entity
import androidx.room.ForeignKey

@Entity(
    tableName = "channels",
    primaryKeys = ["name", "serverId"],
    foreignKeys = [ForeignKey(entity = ServerEntity::class, parentColumns = ["id"], childColumns = ["serverId"], onDelete = ForeignKey.CASCADE)],
)
/**
 * The key compares name with SQLite's default binary collation, so #Foo and #foo are separate
 * rows.
 */
data class ChannelEntity(
    val serverId: Long,
    val name: String,
    val password: String? = null,
    val isJoined: Boolean = false,
    val autoJoin: Boolean = false,
    val isBanned: Boolean = false,
    val unreadCount: Int = 0,
    val saveLog: Boolean = false,
    val topic: String? = null,
    val isFavorite: Boolean = false,
    val lastVisited: Long = 0,
)

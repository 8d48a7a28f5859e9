package com.pritero.ircclient.data.local.entities

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey

@Entity(
    tableName = "messages",
    foreignKeys = [ForeignKey(entity = ServerEntity::class, parentColumns = ["id"], childColumns = ["serverId"], onDelete = ForeignKey.CASCADE)],
)
data class MessageEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val serverId: Long,
    val target: String,
    val sender: String,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isEncrypted: Boolean = false,
    val isSystemMessage: Boolean = false,
    val isModifiedByScript: Boolean = false,
    val type: MessageType = MessageType.TEXT,
    val mediaUri: String? = null,
    val expiryTimestamp: Long? = null,
    /** Stored but hidden: the sender was ignored or silenced when it arrived. */
    val isIgnored: Boolean = false,
)

package com.pritero.ircclient.data.local.dao

import com.pritero.ircclient.data.local.entities.HandshakeStatus

/**
 * One row of the chats list (MessageDao.getAllActiveTargets): a channel or private target with
 * the state of its channel or user row; fields are null when no such row exists.
 */
data class TargetInfo(
    val target: String,
    val serverId: Long,
    val unreadCount: Int?,
    val isJoined: Boolean?,
    val isBanned: Boolean?,
    val saveLog: Boolean?,
    val topic: String?,
    val isFavorite: Boolean?,
    val lastVisited: Long?,
    val encryptionKey: String?,
    val secureHandshakeStatus: HandshakeStatus?,
)

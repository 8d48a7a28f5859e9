package com.pritero.ircclient.data.local.entities

import androidx.room.Entity

@Entity(tableName = "users", primaryKeys = ["nickname", "serverId"])
data class UserEntity(
    val nickname: String,
    val serverId: Long,
    val hostmask: String? = null,
    val previousHostmask: String? = null,
    val realName: String? = null,
    val isBlocked: Boolean = false,
    val ignoreStatus: UserStatus = UserStatus.NONE,
    val silenceStatus: UserStatus = UserStatus.NONE,
    val isFriend: Boolean = false,
    val isRegistered: Boolean = false,
    val avatarUrl: String? = null,
    /** Secure chat key shared with this user; stored encrypted, plain in what IrcRepository returns. */
    val encryptionKey: String? = null,
    val secureHandshakeStatus: HandshakeStatus = HandshakeStatus.NONE,
    val notes: String? = null,
    val isFavorite: Boolean = false,
    val lastVisited: Long = 0,
    val unreadCount: Int = 0,
    val messagesSinceLastKey: Int = 0,
)

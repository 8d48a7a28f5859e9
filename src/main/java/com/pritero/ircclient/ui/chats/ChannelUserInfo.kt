/*
 * Immutable record of one channel member's nickname, prefix, friend flag, and ignore and silence
 * states.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserStatus

/**
 * The hostmask is null unless a caller passes one.
 */
data class ChannelUserInfo(
    val nickname: String,
    val prefix: String,
    val isFriend: Boolean,
    val ignoreStatus: UserStatus,
    val silenceStatus: UserStatus,
    val hostmask: String? = null
)

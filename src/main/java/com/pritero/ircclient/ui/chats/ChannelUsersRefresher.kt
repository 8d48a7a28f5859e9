/*
 * Sends NAMES for the channel, then stores now under key in model.lastUserRefresh; now is fixed
 * when the object is built, not when it runs.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.IrcEngine

internal class ChannelUsersRefresher(
    private val engine: IrcEngine,
    private val channelName: String,
    private val model: ChatsViewModel,
    private val key: String,
    private val now: Long
) : Runnable {
    override fun run() {
        engine.send("NAMES $channelName")
        model.lastUserRefresh[key] = now
    }
}

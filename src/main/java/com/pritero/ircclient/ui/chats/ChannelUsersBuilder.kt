/*
 * Builds ChannelUserInfo rows from a channel's nickname list. The prefix comes from the prefix
 * map, and friend, ignore, silence and hostmask come from stored users matched case-insensitively.
 * The rows are then sorted by privilege rank and name.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity
import com.pritero.ircclient.data.local.entities.UserStatus

internal class ChannelUsersBuilder {
    fun build(
        users: List<String>,
        prefixes: Map<String, String>,
        known: List<UserEntity>
    ): List<ChannelUserInfo> {
        // If two stored nicknames differ only in case, the later one wins. Users with no stored
        // match default to not-friend and UserStatus.NONE.
        val entities = known.associateBy { it.nickname.lowercase() }
        val mapped = ArrayList<ChannelUserInfo>(users.size)
        for (u in users) {
            val key = u.lowercase()
            val entity = entities[key]
            // The prefix lookup uses the nickname exactly as given, unlike the lowercase
            // stored-user match.
            mapped.add(
                ChannelUserInfo(
                    nickname = u,
                    prefix = prefixes[u].orEmpty(),
                    isFriend = entity?.isFriend ?: false,
                    ignoreStatus = entity?.ignoreStatus ?: UserStatus.NONE,
                    silenceStatus = entity?.silenceStatus ?: UserStatus.NONE,
                    hostmask = entity?.hostmask
                )
            )
        }
        // Example: bob with "@", carl with "+" and alice with none rank 2, 0 and -1, so they sort
        // as bob, carl, alice.
        return mapped.sortedWith(
            compareByDescending<ChannelUserInfo> { rank(it) }
                .thenBy { it.nickname.lowercase() }
        )
    }

    // Higher rank for stronger channel privilege prefixes; -1 when the user has none
    private fun rank(info: ChannelUserInfo): Int {
        val p = info.prefix
        return when {
            p.contains("~") || p.contains("&") -> 3
            p.contains("@") -> 2
            p.contains("%") -> 1
            p.contains("+") -> 0
            else -> -1
        }
    }
}

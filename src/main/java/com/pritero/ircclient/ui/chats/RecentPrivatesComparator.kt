/*
 * Sorts users by lastVisited in descending order, so the most recently visited comes first.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.UserEntity

class RecentPrivatesComparator() : Comparator<UserEntity> {
    override fun compare(a: UserEntity, b: UserEntity): Int = compareValues(b.lastVisited, a.lastVisited)
}

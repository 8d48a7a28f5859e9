/*
 * Sorts TargetInfo newest first by swapping the compared values; a null lastVisited counts as 0L,
 * so it sorts after every positive time.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.dao.TargetInfo
import kotlin.comparisons.compareValues

class ChatsScreenLastVisitedComparator : Comparator<TargetInfo> {
    override fun compare(o1: TargetInfo, o2: TargetInfo): Int = compareValues(o2.lastVisited ?: 0L, o1.lastVisited ?: 0L)
}

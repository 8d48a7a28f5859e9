/*
 * Passes downstream only the last element of each emitted list; an empty list is passed on as
 * null.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.WhoQueryResult

internal class ChatsViewModelUserSearchResultsMapCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<WhoQueryResult?>
) : kotlinx.coroutines.flow.FlowCollector<List<WhoQueryResult>> {
    override suspend fun emit(value: List<WhoQueryResult>) {
        collector.emit(value.lastOrNull())
    }
}

/*
 * Reduces a flow of WHO result lists to a flow of each list's last entry, via
 * ChatsViewModelUserSearchResultsMapCollector.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.WhoQueryResult

internal class ChatsViewModelUserSearchResultsMap(
    private val source: kotlinx.coroutines.flow.Flow<List<WhoQueryResult>>
) : kotlinx.coroutines.flow.Flow<WhoQueryResult?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<WhoQueryResult?>) {
        // Each collection of this flow collects source again.
        source.collect(ChatsViewModelUserSearchResultsMapCollector(collector))
    }
}

/*
 * Turns nullable WHO result flows into one flow of lists, each flow's latest value in array order.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.WhoQueryResult

internal class ChatsViewModelUserSearchResultsCombine(
    private val flows: Array<kotlinx.coroutines.flow.Flow<WhoQueryResult?>>
) : kotlinx.coroutines.flow.Flow<List<WhoQueryResult?>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<List<WhoQueryResult?>>) {
        // No list is emitted until every flow has emitted at least once.
        kotlinx.coroutines.flow.combine(*flows) { it.toList() }.collect(collector)
    }
}

/*
 * Emits, for each ban-list map from the source, the set stored under the channel key. The key is
 * normalized through the view model on every emission, and a missing key gives an empty set.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatsViewModelBanListFlow(
    private val source: Flow<Map<String, Set<String>>>,
    private val viewModel: ChatsViewModel,
    private val channel: String
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        source.collect { banListMap ->
            collector.emit(banListMap[viewModel.normalizeTarget(channel)] ?: emptySet())
        }
    }
}

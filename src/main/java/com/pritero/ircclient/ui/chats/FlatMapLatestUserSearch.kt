/*
 * Maps a set of server ids to the newest user-search result across their engines, or to null when
 * no engine is found.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.core.WhoQueryResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class FlatMapLatestUserSearch(private val model: ChatsViewModel) : suspend (FlowCollector<WhoQueryResult?>, Set<Long>) -> Unit {
    override suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<WhoQueryResult?>, ids: Set<Long>) {
        val flows = ids.mapNotNull { model.ircManager.getEngine(it)?.userSearchResults }
        if (flows.isEmpty()) {
            // This branch is also reached when ids exist but none of them has an engine.
            collector.emitAll(flowOf(null))
        } else {
            val combined = combine(flows) { arr: Array<com.pritero.ircclient.core.WhoQueryResult?> ->
                arr.filterNotNull()
            }
            // Results stamped 5 and 9 yield the one stamped 9. If every engine holds null, the
            // list is empty and the result is null.
            collector.emitAll(combined.map { list -> list.maxByOrNull { it.timestamp } })
        }
    }
}

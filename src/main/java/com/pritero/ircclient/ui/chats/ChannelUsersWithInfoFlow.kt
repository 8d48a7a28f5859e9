/*
 * Narrows a flow of per-channel user maps to the list stored under normalizedName, emitting an
 * empty list whenever that key is absent.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChannelUsersWithInfoFlow(
    private val source: Flow<Map<String, List<String>>>,
    private val normalizedName: String
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect { usersByChannel ->
            collector.emit(usersByChannel[normalizedName] ?: emptyList())
        }
    }
}

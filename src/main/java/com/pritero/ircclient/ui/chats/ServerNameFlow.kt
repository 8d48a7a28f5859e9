/*
 * Wraps a server-list flow as a flow of one server's display name.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.ServerEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Class to map server flow to server name flow.
 */
internal class ServerNameFlow(
    private val flow: Flow<List<ServerEntity>>,
    private val serverId: Long
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect builds a fresh ServerNameCollector, so separate collectors share no state.
        flow.collect(ServerNameCollector(collector, serverId))
    }
}

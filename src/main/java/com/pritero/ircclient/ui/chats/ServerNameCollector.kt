/*
 * Maps each emitted server list to one server's name and forwards that name to the wrapped
 * downstream collector.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.ServerEntity
import kotlinx.coroutines.flow.FlowCollector

internal class ServerNameCollector(
    private val collector: FlowCollector<String>,
    private val serverId: Long
) : FlowCollector<List<ServerEntity>> {
    override suspend fun emit(value: List<ServerEntity>) {
        // No match for serverId 7 gives "Server 7".
        val name = value.find { it.id == serverId }?.name ?: "Server $serverId"
        collector.emit(name)
    }
}

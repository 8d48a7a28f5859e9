/*
 * Turns a list of servers into one flow of user lists. It fetches each server's user flow from the
 * repository and combines them, or emits a single empty list when there are no servers.
 */
package com.pritero.ircclient.ui.chats

import com.pritero.ircclient.data.local.entities.ServerEntity
import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

class FlatMapLatestAllChatUsers(private val model: ChatsViewModel) : suspend (FlowCollector<List<UserEntity>>, List<ServerEntity>) -> Unit {
    override suspend operator fun invoke(collector: kotlinx.coroutines.flow.FlowCollector<List<UserEntity>>, servers: List<ServerEntity>) {
        val flows = servers.map { server -> model.repository.getUsersForServer(server.id) }
        if (flows.isEmpty()) {
            // Emits one empty list and then completes, so collectors get a value even when there
            // are zero servers.
            collector.emitAll(flowOf(emptyList()))
        } else {
            // Nothing is emitted until each server's flow has produced a value.
            collector.emitAll(AllChatUsersCombinedFlow(flows.toTypedArray()))
        }
    }
}

/*
 * Exposes a flow of stored-user lists as lowercase nickname sets. Each collect call runs
 * source.collect through a FriendsCollector.
 */
package com.pritero.ircclient.ui.chats

import kotlinx.coroutines.flow.Flow

internal class FriendsFlow(
    private val source: Flow<List<com.pritero.ircclient.data.local.entities.UserEntity>>
) : Flow<Set<String>> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>) {
        source.collect(FriendsCollector(collector))
    }
}

/*
 * Maps each emitted user list to a set of lowercase nicknames, merging entries that differ only in
 * case, and emits that set downstream.
 */
package com.pritero.ircclient.ui.chats

internal class FriendsCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<Set<String>>
) : kotlinx.coroutines.flow.FlowCollector<List<com.pritero.ircclient.data.local.entities.UserEntity>> {
    override suspend fun emit(value: List<com.pritero.ircclient.data.local.entities.UserEntity>) {
        collector.emit(value.map { it.nickname.lowercase() }.toSet())
    }
}

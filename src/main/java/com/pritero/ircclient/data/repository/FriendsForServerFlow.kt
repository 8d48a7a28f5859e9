/*
 * Wraps an upstream flow of user lists so that collectors receive each list with its users
 * decrypted.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FriendsForServerFlow(
    private val upstream: Flow<List<UserEntity>>,
    private val repository: IrcRepository
) : Flow<List<UserEntity>> {
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        // Each collect call starts a fresh upstream collection, because this class keeps no state
        // between calls.
        upstream.collect(FriendsForServerCollector(collector, repository))
    }
}

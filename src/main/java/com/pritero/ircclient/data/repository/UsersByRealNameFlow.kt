/*
 * Wraps an upstream flow of user lists so that collectors receive every user decrypted.
 */
package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UsersByRealNameFlow(
    private val upstream: Flow<List<UserEntity>>,
    private val repository: IrcRepository
) : Flow<List<UserEntity>> {
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        // Each collect call creates a new collector and starts a separate upstream collection.
        upstream.collect(UsersByRealNameCollector(collector, repository))
    }
}

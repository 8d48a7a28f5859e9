package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes each list from [upstream] on with every user decrypted by [repository]. */
class ClonesByHostFlow(
    private val upstream: Flow<List<UserEntity>>,
    private val repository: IrcRepository
) : Flow<List<UserEntity>> {
    /**
     * Each call collects upstream anew with a fresh collector, so separate collectors share no
     * state and each restarts the upstream query.
     */
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        upstream.collect(ClonesByHostCollector(collector, repository))
    }
}

package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes each list from [upstream] on with every user decrypted by [repository]. */
class RelatedByDomainFlow(
    private val upstream: Flow<List<UserEntity>>,
    private val repository: IrcRepository
) : Flow<List<UserEntity>> {
    /**
     * Collection is cold. Each collector gets its own wrapper and its own upstream collection, and
     * decryption runs in the collector's coroutine.
     */
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        upstream.collect(RelatedByDomainCollector(collector, repository))
    }
}

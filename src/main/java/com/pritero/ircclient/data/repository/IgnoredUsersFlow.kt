package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an encrypted user flow to a decrypted user flow.
 *
 * @property source the user flow to transform
 * @property repository the IrcRepository used to decrypt the user
 */

class IgnoredUsersFlow(private val source: Flow<List<UserEntity>>,
                       private val repository: IrcRepository) : Flow<List<UserEntity>> {
    /**
     * Nothing is collected until this runs, and each call starts a new collection of source, so
     * every collector gets its own decrypting wrapper.
     */
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        // Exceptions from decryption or from the downstream collector propagate out of
        // source.collect and cancel this collection.
        source.collect(IgnoredUsersCollector(collector, repository ))
    }
}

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
class UsersFlow(private val source: Flow<List<UserEntity>>,
                private val repository: IrcRepository) : Flow<List<UserEntity>> {
    /**
     * Collection is cold: source is collected anew for each call, and each emitted list is
     * decrypted again per collector.
     */
    override suspend fun collect(collector: FlowCollector<List<UserEntity>>) {
        // Exceptions from source, decryption or the downstream collector propagate from here and
        // cancel the collection.
        source.collect(UsersCollector(collector, repository))
    }
}

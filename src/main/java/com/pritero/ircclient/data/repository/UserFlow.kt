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
class UserFlow(private val source: Flow<UserEntity?>,
               private val repository: IrcRepository) : Flow<UserEntity?> {
    /**
     * Each call starts a fresh collection of source, so decryption happens again for every
     * collector rather than being shared.
     */
    override suspend fun collect(collector: FlowCollector<UserEntity?>) {
        // Errors thrown while decrypting or emitting end this collection and propagate to the
        // caller of collect.
        source.collect(UserCollector(collector, repository))
    }
}

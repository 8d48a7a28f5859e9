package com.pritero.ircclient.data.repository

import com.pritero.ircclient.data.local.entities.UserEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps an encrypted user FlowCollector to a decrypted user FlowCollector.
 *
 * @property collector the user FlowCollector to transform
 * @property repository the IrcRepository used to decrypt the user
 */

class IgnoredUsersCollector(private val collector: FlowCollector<List<UserEntity>>,
                            private val repository: IrcRepository) : FlowCollector<List<UserEntity>> {
    /**
     * Each list is decrypted in full before it is passed on, so the downstream collector never
     * sees encrypted entries; an empty list is forwarded as empty.
     */
    override suspend fun emit(value: List<UserEntity>) {
        // The non-null assertion throws if decryptUser returns null for any entry, which ends the
        // whole flow rather than skipping that user.
        collector.emit(value.map { repository.decryptUser(it)!! })
    }
}
